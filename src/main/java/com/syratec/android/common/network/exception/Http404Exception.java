/*
 * Apache HttpResponseException fixed to status 404 (not found), carrying the given message.
 */
package com.syratec.android.common.network.exception;

import org.apache.http.client.HttpResponseException;

public class Http404Exception extends HttpResponseException {
	public Http404Exception(String pMessage) {
		super(HttpException.STATUS_NOT_FOUND, pMessage);
	}

}
