/*
 * ICache that always goes to the network: read opens the stored URL with gzip accepted. Every
 * transaction and cache hook does nothing, and hasUsedCache is false, so LeechService's fallback
 * retries with another NoCache.
 */
package com.syratec.common.leech;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Cache that does not cache anything.
 */
public class NoCache implements ICache {

	private String url;

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setParameters(Map<String, String> p) {

	}

	@Override
	public void setHeaders(Map<String, String> p) {

	}

	@Override
	public ICache newInstance() {
		return new NoCache();
	}

	@Override
	public Calendar getUpdateDate() {
		// Reports the current time, since there is no stored copy with a date of its own.
		return Calendar.getInstance();
	}

	@Override
	public InputStream read() throws LeechService.NetworkException {
		InputStream is = null;
		try {

			final URL url = new URL(this.url);
			final URLConnection cnx = url.openConnection();

			// The read timeout is 20 seconds; no connect timeout is set.
			cnx.setReadTimeout(20000);

			// enable gzipped data
			cnx.setRequestProperty("Accept-Encoding", "gzip");

			// connect
			cnx.connect();

			// create input stream
			is = cnx.getInputStream();

			// reading gzipped data if necessary.
			if (cnx.getContentEncoding() != null
					&& cnx.getContentEncoding().contains("gzip")) {
				is = new GZIPInputStream(is);
			}
		} catch (Exception e) {
			// Any failure, including a malformed or unset URL, reaches the caller as a
			// NetworkException.
			throw new LeechService.NetworkException(e);
		}

		return is;
	}

	@Override
	public void rollback() {

	}

	@Override
	public void commit() {

	}

	@Override
	public boolean hasUsedCache() {
		return false;
	}

	@Override
	public void setUseCacheFirst(boolean b) {

	}

	@Override
	public boolean isOutdated() {
		return false;
	}

	@Override
	public void setForceReload(boolean b) {

	}

}
