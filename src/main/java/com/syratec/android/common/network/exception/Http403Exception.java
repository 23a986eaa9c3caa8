/*
 * Apache HttpResponseException fixed to status 403 (forbidden), carrying the given message.
 */
package com.syratec.android.common.network.exception;

import org.apache.http.client.HttpResponseException;

public class Http403Exception extends HttpResponseException {
	public Http403Exception(String pMessage) {
		super(HttpException.STATUS_FORBIDDEN, pMessage);
	}
}
