/*
 * Callbacks a download reports through: a body stream on success, or the failure cause.
 */
package com.syratec.android.common.download;

import java.io.InputStream;

public interface IDownloadListener
{
    public void downloadComplete(InputStream content, DownloadStat infos);    
    public void downloadFailed(Exception cause, DownloadStat infos);
}
