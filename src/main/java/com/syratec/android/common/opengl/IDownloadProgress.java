/*
 * Callback that receives a progress value together with its maximum.
 */
package com.syratec.android.common.opengl;

public interface IDownloadProgress
{
    public void publish(int max, int progress);
}
