/*
 * Checked exception for a failed HTTP call that keeps the response's status code, together with
 * status-code constants that the Http403, Http404 and Http500 exceptions pass to their parent.
 * Only the StatusLine constructor records url and code, using the status line's text as the
 * message. The other two constructors leave code at 0.
 */
package com.syratec.android.common.network.exception;

import org.apache.http.StatusLine;

/**
 * Représente une exception lors d'un appel HTTP
 */
public class HttpException extends Exception {
	private String url;
	private int code = 0;

	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_UNAUTHORIZED = 401;
	public static final int STATUS_FORBIDDEN = 403;
	public static final int STATUS_NOT_FOUND = 404;
	public static final int STATUS_METHOD_NOT_ALLOWED = 405;
	public static final int STATUS_NOT_ACCEPTABLE = 406;
	public static final int STATUS_PROXY_AUTHENTICATION_REQUIRED = 407;
	public static final int STATUS_REQUEST_TIMEOUT = 408;
	public static final int STATUS_INTERNAL_SERVER_ERROR = 500;

	/** Constructeur **/
	public HttpException() {
		super("DEBUG");
	}

	/** Constructeur **/
	public HttpException(String url, StatusLine status) {
		super(status.toString());
		this.url = url;
		code = status.getStatusCode();
	}

	/** Constructeur **/
	public HttpException(Exception e) {
		super(e);
	}

	public int getCode() {
		return code;
	}
}
