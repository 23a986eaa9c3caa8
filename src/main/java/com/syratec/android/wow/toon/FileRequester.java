/*
 * Callback for loaded files: it gets a Bitmap or stream keyed by origin and id, or a failure
 * notice.
 */
package com.syratec.android.wow.toon;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface FileRequester {	
	public boolean requestComplete(Object o,int id,Bitmap bitmap,String file);
	public boolean requestComplete(Object o, int id, InputStream io, String file);
	public void RequestFailed(Object o, int id);
}
