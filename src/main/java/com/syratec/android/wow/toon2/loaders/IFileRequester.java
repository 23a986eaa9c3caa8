/*
 * Loader callbacks keyed by request id; the loaders close the stream once requestComplete returns.
 */
package com.syratec.android.wow.toon2.loaders;

import java.io.InputStream;

public interface IFileRequester {
	void requestComplete(int requestID, InputStream stream, String file);
	void requestFailed(int requestID);
}
