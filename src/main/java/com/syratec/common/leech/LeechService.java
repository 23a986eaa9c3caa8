/*
 * Base class for fetch-and-parse services. call lets the subclass fill query parameters, builds
 * the URL, reads through the ICache and hands the stream to the subclass parse. On failure the
 * cache is rolled back and, unless it had already served cached data, a fresh cache instance is
 * tried with cached data first; a successful fallback parse is returned. Other failures come out
 * as NetworkException, ParseException or RuntimeException. The caching field is replaced during
 * the fallback, so later calls on the same instance use the replacement.
 */
package com.syratec.common.leech;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class LeechService<T> {
	public static class NetworkException extends Exception {
		private static final long serialVersionUID = 3932163232777464734L;

		public NetworkException(final Exception e) {
			super(e);
		}

	}

	public static class ParseException extends Exception {
		private static final long serialVersionUID = 3932163232777464739L;

		public ParseException(final Exception e) {
			super(e);
		}

	}

	public static class MaintenanceException extends ParseException {
		private static final long serialVersionUID = 39377464739L;

		public MaintenanceException() {
			// The cause is null, so this exception carries no wrapped error.
			super(null);
		}

	}

	public static interface ICallback {
		void connectionOpened(URLConnection cnx);

		void connected();

		void streamOpened();

		void parse();
	}

	private ICache caching;

	public LeechService(final ICache caching) {
		this.caching = caching;
	}

	public final T call() throws NetworkException, ParseException {
		return call(null);
	}

	public final T call(final ICallback callback) throws NetworkException,
			ParseException {

		// build urlencoded parameters
		final Map<String, String> parameters = new HashMap<String, String>();
		// The same map goes to getUrl and to the cache, so the cache sees the parameters used to
		// build the URL.
		buildParameters(parameters);
		final String urlString = getUrl(parameters);
		caching.setUrl(urlString);
		caching.setParameters(parameters);
		InputStream is = null;
		try {
			final T result;
			try {
				// connect to server
				is = caching.read();
				if (callback != null) {
					// Only parse is signalled here, after read has returned a stream and before
					// parsing starts.
					callback.parse();
				}
				// parse data
				result = parse(is);
				// Commit happens only after parse returns, so the cache is told to keep only data
				// that parsed.
				caching.commit();
			} catch (Exception e) {
				// whatever happen, parsing must be valid to prevent further
				// usages
				caching.rollback();

				// we won't display any error, if we failed according a cached
				// file, we may try with a newer one
				if (!caching.hasUsedCache()) {
					// try with cache

					caching = caching.newInstance();
					caching.setUrl(urlString);
					caching.setParameters(parameters);
					// The replacement cache is configured like the first one but is asked to serve
					// its cached copy first.
					caching.setUseCacheFirst(true);
					// A NetworkException thrown by this read leaves the catch block directly, so
					// it replaces the original failure.
					final InputStream is2 = caching.read(); // <-- get cached file
					if (is2 != null) {
						try {
							final T out = parse(is2);
							caching.commit();
							return out;
						} catch (Exception e2) {
							// whatever happen, parsing must be valid to prevent
							// further
							// usages
							caching.rollback();
						} finally {
							try {
								is2.close();
							} catch (Exception f) {
							}
							// the cache may have been invalidated, so we must
							// rethrow
							// exceptions
						}
					}
				}
				// Checked exceptions other than the two service types are unwrapped one level. For
				// example, a RuntimeException wrapping an IOException yields the IOException,
				// which then becomes a NetworkException.
				Exception rethrow = e;
				if (!(e instanceof NetworkException || e instanceof ParseException)
						&& e.getCause() != null && e.getCause() instanceof Exception) {
					rethrow = (Exception) e.getCause();
				}
				if (rethrow instanceof NetworkException) {
					throw (NetworkException) rethrow;
				} else if (rethrow instanceof ParseException) {
					throw (ParseException) rethrow;
				} else if (rethrow instanceof RuntimeException) {
					throw (RuntimeException) rethrow;
				} else {
					throw new NetworkException(rethrow);
				}
			}
			return result;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	protected void buildParameters(final Map<String, String> parameters) {
		// do nothing
	}

	protected String getUrl(final Map<String, String> parameters) {

		final String result;
		if (parameters == null || parameters.isEmpty()) {
			result = getBaseUrl();
		} else {
			final StringBuffer urlBuild = new StringBuffer(getBaseUrl());
			boolean first = true;
			for (final String key : parameters.keySet()) {
				urlBuild.append(first ? "?" : "&");
				try {
					urlBuild.append(key).append("=")
							.append(URLEncoder.encode(parameters.get(key),
									"UTF-8"));
					first = false;
				} catch (final UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			result = urlBuild.toString();
		}

		return result;
	}

	protected abstract T parse(InputStream is) throws ParseException,
			IOException, NetworkException;

	protected abstract String getBaseUrl();

	/**
	 * All checked failures are wrapped in RuntimeException. Closing the ObjectInputStream also
	 * closes origin.
	 */
	public static final Object readObject(final InputStream origin) {
		try {
			// deserialize the Object
			final ObjectInputStream ois = new ObjectInputStream(origin);
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

}
