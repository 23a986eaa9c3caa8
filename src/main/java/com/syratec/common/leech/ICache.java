/*
 * Contract that LeechService drives to fetch a URL: set the URL and parameters, read, then commit
 * after a successful parse or roll back on failure.
 */
package com.syratec.common.leech;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;

public interface ICache {

	void setUrl(final String url);

	void setParameters(final Map<String, String> p);

	void setHeaders(final Map<String, String> p);

	ICache newInstance();

	Calendar getUpdateDate();

	InputStream read() throws LeechService.NetworkException;

	void rollback();

	void commit();

	boolean hasUsedCache();

	void setUseCacheFirst(boolean b);

	boolean isOutdated();

	void setForceReload(boolean b);

}
