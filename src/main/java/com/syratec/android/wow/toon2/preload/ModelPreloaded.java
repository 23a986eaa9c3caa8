/*
 * A Model subclass whose requestComplete override only delegates to Model, so it handles completed
 * requests exactly as Model does.
 */
package com.syratec.android.wow.toon2.preload;

import com.syratec.android.wow.toon2.Model;

import java.io.InputStream;

public class ModelPreloaded extends Model {

	@Override
	public void requestComplete(int requestID, InputStream stream, String file) {
		super.requestComplete(requestID, stream, file);
	}

}
