package com.syratec.android.common.network;

import android.content.Context;

import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Cache des leechers : lit par Network et garde la page avec CacheManager.
 * Chaque read() prend une nouvelle entree ; commit() la garde, rollback() l'abandonne.
 */
public class Cache implements ICache {

	private Context context;
	/** duree de vie en secondes (0 : toujours recharger) */
	private long expiration;
	private String url;
	private boolean useCacheFirst;
	private boolean forceReload;
	private CacheManager cacheManager;

	public Cache(Context context, long expirationInSecond) {
		this.context = context;
		this.expiration = expirationInSecond;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Les parametres sont deja dans l'url.
	 */
	@Override
	public void setParameters(Map<String, String> p) {

	}

	@Override
	public void setHeaders(Map<String, String> p) {

	}

	@Override
	public ICache newInstance() {
		return new Cache(context, expiration);
	}

	/**
	 * Date de la copie servie, sinon maintenant.
	 */
	@Override
	public Calendar getUpdateDate() {
		Calendar date = Calendar.getInstance();
		if (hasUsedCache()) {
			date.setTimeInMillis(cacheManager.getCacheDate());
		}
		return date;
	}

	/**
	 * Rechargement force : le reseau seul. Cache d'abord : la copie meme perimee, sinon le reseau.
	 * Sinon : la copie si elle est a jour, sinon le reseau (et la copie en cas d'echec).
	 */
	@Override
	public InputStream read() throws LeechService.NetworkException {
		cacheManager = new CacheManager(context, expiration);
		RequestParameter params = new RequestParameter();
		try {
			if (forceReload) {
				cacheManager.isAvailable(url, params);
				InputStream in = Network.readUrl(url, params, null, null);
				return cacheManager.isValid() ? cacheManager.getCacheFilter(in) : in;
			} else if (useCacheFirst) {
				return Network.forceCacheThenUrl(url, params, cacheManager);
			} else {
				return Network.readUrlOrCache(url, params, cacheManager, null);
			}
		} catch (NetworkException e) {
			throw new LeechService.NetworkException(e);
		} catch (ClientProtocolException e) {
			throw new LeechService.NetworkException(e);
		}
	}

	@Override
	public void rollback() {
		if (cacheManager != null) {
			cacheManager.rollback();
		}
	}

	@Override
	public void commit() {
		if (cacheManager != null) {
			cacheManager.commit();
		}
	}

	@Override
	public boolean hasUsedCache() {
		return cacheManager != null && cacheManager.isUsed();
	}

	@Override
	public void setUseCacheFirst(boolean b) {
		useCacheFirst = b;
	}

	/**
	 * La copie servie est perimee.
	 */
	@Override
	public boolean isOutdated() {
		return cacheManager != null && cacheManager.isOutdated();
	}

	@Override
	public void setForceReload(boolean b) {
		forceReload = b;
	}

}
