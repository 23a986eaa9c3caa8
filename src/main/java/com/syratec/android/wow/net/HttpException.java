/*
 * Carries the HTTP status code of a failed request so callers can branch on it; the constants name
 * codes that callers compare against getCode. Only the StatusLine constructor sets the code; the
 * other two leave it at 0, which CacheHelper reads as no response received.
 */
package com.syratec.android.wow.net;

import org.apache.http.StatusLine;

public class HttpException extends Exception
{
    public static final int STATUS_BAD_REQUEST = 400;

    public static final int STATUS_NOT_FOUND = 404;

    public static final int STATUS_METHOD_NOT_ALLOWED = 405;

    public static final int STATUS_NOT_ACCEPTABLE = 406;

    public static final int STATUS_PROXY_AUTHENTICATION_REQUIRED = 407;

    public static final int STATUS_UNAUTHORIZED = 401;

    public static final int STATUS_REQUEST_TIMEOUT = 408;

    public static final int STATUS_INTERNAL_SERVER_ERROR = 500;

    public static final int STATUS_FORBIDDEN = 403;

    /**
     * HTTP Status code (0 when no status line was received)
     */
    private int code = 0;

    public HttpException()
    {
        super("DEBUG");
    }

    public HttpException(Exception source)
    {
        super(source);
    }

    public HttpException(StatusLine status)
    {
        super(status.toString());
        code = status.getStatusCode();
    }

    public int getCode()
    {
        return code;
    }

}
