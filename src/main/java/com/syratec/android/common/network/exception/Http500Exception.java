/*
 * Apache HttpResponseException fixed to status 500 (internal server error), carrying the given
 * message.
 */
package com.syratec.android.common.network.exception;

import org.apache.http.client.HttpResponseException;

public class Http500Exception extends HttpResponseException {
	public Http500Exception(String pMessage) {
		super(HttpException.STATUS_INTERNAL_SERVER_ERROR, pMessage);
	}

}
