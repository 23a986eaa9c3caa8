/*
 * Checked exception that only wraps another exception as its cause.
 */
package com.syratec.android.common.network.exception;

public class NetworkException extends Exception {

	public NetworkException(Exception e) {
		super(e);
	}
	
}
