/*
 * Base for downloaders that fetch one URL through a CacheManager and recover from failures.
 * loadData and loadDataCacheFirst build the cache with either the configured lifetime or
 * Long.MAX_VALUE. Both then go through loadDirect into loadDataFromNetworkOrCache, which calls the
 * subclass loadData hook. On failure it rolls the cache back, then retries once, either with an
 * invalidated cache or forcing the cached copy regardless of age.
 */
package com.syratec.android.wow.net;

import android.content.Context;

import com.syratec.android.common.network.CacheManager;
import com.syratec.android.wow.CharDownloadException;

public abstract class AbstractDownloader {
	/**
	 * durée de vie du cache
	 */
	private long expiration;

	public AbstractDownloader(long expiration) {
		this.expiration = expiration;
	}

	public final void loadData(Context context) throws CharDownloadException {
		CacheManager cache = new CacheManager(context, expiration);
		loadDirect(context, cache);
	}

	/**
	 * load from cache
	 */
	public final void loadDataCacheFirst(Context context) throws CharDownloadException {
		// Same as loadData, but with Long.MAX_VALUE as the cache lifetime instead of the
		// configured one.
		CacheManager cache = new CacheManager(context, Long.MAX_VALUE);
		loadDirect(context, cache);
	}

	/**
	 * charge en premier le lien direct
	 * 
	 * @param context
	 * @param cache
	 * @throws CharDownloadException
	 */
	protected final void loadDirect(Context context, CacheManager cache) throws CharDownloadException {
		loadDataFromNetworkOrCache(context, getUrl(), false, cache, true);
	}

	protected final void loadAlternative(Context context, CacheManager cache) throws CharDownloadException {
		loadDataFromNetworkOrCache(context, getAltUrl(), true, cache, true);
	}

	/**
	 * Both callers pass deleteIfError as true; with false, the first failure is rethrown as a
	 * CharDownloadException.
	 */
	protected final void loadDataFromNetworkOrCache(Context context, String url, boolean useBrowserUserAgent, CacheManager cache, boolean deleteIfError)
			throws CharDownloadException {
		try {
			loadData(context, url, useBrowserUserAgent, cache);
		} catch (Exception ex) {
			cache.rollback();
			if (deleteIfError) {
				// A used cache gets invalidated and refetched once; any failure of that retry
				// reaches the caller unwrapped.
				if (cache.isUsed()) {
					cache.invalidate();
					// relance avec rafraichissement (cache invalidé)
					loadData(context, url, useBrowserUserAgent, cache);
				} else {
					// utiliser le cache quelque soit son âge
					cache.setForce(true);
					try {
						loadData(context, url, useBrowserUserAgent, cache);
					} catch (Exception e) {
						// When the forced-cache retry also fails, the first exception is rethrown
						// rather than the retry's, wrapped if it is not already a
						// CharDownloadException.
						if (ex instanceof CharDownloadException)
							throw (CharDownloadException) ex;
						else
							throw new CharDownloadException(ex);
					}
				}
			} else {
				if (ex instanceof CharDownloadException)
					throw (CharDownloadException) ex;
				else
					throw new CharDownloadException(ex);
			}
		}
	}

	protected abstract String getUrl();

	protected abstract String getAltUrl();

	protected abstract void loadData(Context context, String url, boolean useBrowserUserAgent, CacheManager cache) throws CharDownloadException;
}
