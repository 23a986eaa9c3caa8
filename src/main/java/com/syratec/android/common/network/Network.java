/*
 * Sends HTTP GET requests through Apache HttpClient, optionally through a disk cache
 * (CacheManager), and decodes images, keeping recent ones in a small in-memory cache. Reads flow
 * from readUrlOrCache to readUrl, then to readCacheThenUrl or readDirectUrlFromNetwork; the cache
 * decides whether to serve a stored copy or wrap the network stream with its filter. getImage
 * builds on readCacheThenUrl and commits or rolls back the cache depending on whether decoding
 * succeeds. Timeout and proxy are static settings read by readDirectUrlFromNetwork on each
 * request.
 */
package com.syratec.android.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syratec.android.common.network.exception.Http403Exception;
import com.syratec.android.common.network.exception.Http404Exception;
import com.syratec.android.common.network.exception.Http500Exception;
import com.syratec.android.common.network.exception.HttpException;
import com.syratec.android.common.network.exception.NetworkException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;

/**
 * TOUTE les connections reseau doivent etre passe par cette classe
 */
public class Network {
	
	/**
	 * Ouvre une url et lit avec CacheManager
	 * S'il y a un probleme de connection et qu'une version cache est valable, 
	 * l'Inputstream est celui de la version cachée.
	 * @return
	 * @throws NetworkException 
	 * @throws ClientProtocolException 
	 */
	static public final InputStream readUrlOrCache(String url, RequestParameter params,CacheManager cache, DownloadCounter counter) throws NetworkException, ClientProtocolException {

		// A null params becomes a fresh RequestParameter here, not the shared default instance.
		if (params == null) {
			params = new RequestParameter();
		}
		InputStream in;
		// Only ClientProtocolException and NetworkException fall back to the cache, so cache must
		// not be null; with nothing usable stored, the original exception is rethrown unchanged.
		try {
			in = readUrl(url, params, cache, counter);
		} catch (ClientProtocolException  e) {
			if (cache.isAvailable(url, params)) {
				in = readFromCache(cache);
			}else {
				throw e;
			}
		} catch (NetworkException e) {
			if (cache.isAvailable(url, params)) {
				in = readFromCache(cache);
			}else {
				throw e;
			}
		}

		return in;
	}
	
	
	/**
	 * Marks the cache as used so getImage can tell a cached read from a network one. Callers get
	 * here only after isAvailable (or isOutdated) returned true, so a missing file is rethrown as
	 * IllegalStateException.
	 */
	private static InputStream readFromCache(CacheManager cache) {
		try {
			cache.setUsed(true);
			return cache.getCached();
		} catch (FileNotFoundException e) {
			CLog.e("isAvailable used ?", e);
			throw new IllegalStateException(e);
		}
	}

	private static IconCache iconCache;

	/**
	 * Special : lit l'image, la decode en Bitmap et la cache en RAM. 
	 * Tres pratique pour les icons.
	 */
	static public Bitmap getMemoryCachedImage(Context context,
			String url) {
		return getMemoryCachedImage(context, url,null);
	}
	
	/**
	 * Idem mais applique les Options.
	 * @param context
	 * @param url
	 * @param opts les Options eventuellement nulles
	 * @return
	 */
	static public Bitmap getMemoryCachedImage(Context context, String url,BitmapFactory.Options opts) {
		
		if (iconCache==null){
			iconCache=new IconCache();
		}
		Bitmap bitmap= iconCache.get(url);
		
		// Only non-null bitmaps are stored, so a failed download returns null and is attempted
		// again on the next call for the same url.
		if (bitmap==null){
			bitmap=getImage(context, url, opts);
			
			if (bitmap!=null){
				iconCache.put(url, bitmap);
			}
			
		}
		
		return bitmap;
	}
	
	/**
	 * Drops icon-cache entries holding this exact instance before recycling, so
	 * getMemoryCachedImage cannot hand it out afterwards.
	 */
	static public void recycle(Bitmap b){
		
		if (iconCache!=null) {
			iconCache.remove(b);
		}
		b.recycle();
		
	}
	
	/**
	 * Pour le download image, en utilisant un cache disque.
	 * @param context
	 * @param url
	 * @return
	 */
	static public Bitmap getImage(Context context, String url) {
		return getImage(context, url, null);
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param opts les Options eventuellement nulles
	 * @return
	 */
	static public Bitmap getImage(Context context, String url,BitmapFactory.Options opts) {
		CacheManager cache=new CacheManager(context, Long.MAX_VALUE);
		
		
		try{
			InputStream is = readCacheThenUrl(url, null, cache);
			Bitmap b=NetworkUtils.readBitmapStream(is, opts);
			cache.commit();
			return b;
		}catch(Exception e){
			// Matches the 'status 404' text that readDirectUrlFromNetwork formats into its
			// NetworkException, so a missing image is marked instead of retried.
			if (e.getMessage()!=null &&e.getMessage().contains("status 404")) {
				cache.mark404();
			}else{
				// When the failing data came from the cache, the stored copy is deleted and the
				// download is tried again; recursion ends only when an attempt succeeds, hits the
				// 404 case, or fails without using the cache.
				if (cache.isUsed()){
					cache.delete();
					cache.rollback();
					return getImage(context, url,opts);
				}else{
					CLog.e("erreur : (cacheUsed="+cache.isUsed()+")",url,e);
					cache.rollback();
				}
			}
			return null;
		}
	}
	
	/**
	 * Decode l'image pendant qu'un thread minuté interrompt le thread appelant
	 * s'il ne se passe plus rien au bout de 3 secondes.
	 */
	protected static Bitmap safeReadBitmapStream(InputStream is,
			BitmapFactory.Options opts,final String url) {
		
		// The chronometer captures the calling thread when constructed here, so its interrupt
		// targets the decoding thread.
		BitmapChronometer c=new BitmapChronometer(url);
		final Thread decodeChronometer=new Thread(c);
		decodeChronometer.start();
		Bitmap b;
		try{
			b = NetworkUtils.readBitmapStream(is, opts);
		}catch(Exception e){
			CLog.e("Network::getImage","GRAVE : TIMEOUT sur "+url);
			CLog.e("Network::getImage",e);
			b = null;
		}
		// Stops the watchdog whether decoding worked or not; its sleep ends with
		// InterruptedException and it returns without interrupting anyone.
		decodeChronometer.interrupt();
		return b;
	}


	private static class BitmapChronometer implements Runnable{

		Thread from=Thread.currentThread();
		
		String url;
		public BitmapChronometer(String url2) {
			this.url=url2;
		}
		
		@Override
		public void run() {
			try {
				// Reaching the lines after this means no interrupt arrived within 3000 ms, so the
				// creating thread is interrupted.
				Thread.sleep(3*1000);
			} catch (InterruptedException e) {
				//normal si le decode a marché.
				return;
			}
			
			CLog.e("BitmapChronometer","J'ai rien reçu pour "+url);
			from.interrupt();
			
		}
		
	}
	
	/**
	 * Pour savoir si l'image est en cache ...
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean isInCacheImage(Context context, String url) {
		// Returns true only when the in-memory icon cache holds a bitmap for url; it is false
		// while iconCache is null.
		CacheManager cache=new CacheManager(context, Long.MAX_VALUE);
		cache.isAvailable(url, null);
		return iconCache!=null && iconCache.get(url)!=null;
	}

	/**
	 * Milliseconds; 0 keeps HttpClient's defaults.
	 */
	static private int staticTimeout = 0;
	public static void purgeCacheFor(Context context, String url) {
		CacheManager cache=new CacheManager(context, Long.MAX_VALUE);
		cache.clear();
		cache.isAvailable(url, null);
	}

	public static void setTimeout(int i) {
		staticTimeout = i;
	}

	private static Object staticProxy;

	public static void setProxy(String host, int port) {
		staticProxy = new HttpHost(host, port);
	}

	/**
	 * Expects "host:port", e.g. "proxy:8080" gives host "proxy" and port 8080; without ':' this
	 * throws ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
	 */
	public static void setProxy(String string) {
		String[] tst = string.split(":");
		staticProxy = new HttpHost(tst[0], Integer.parseInt(tst[1]));
	}

	public static void setNoProxy() {
		staticProxy = null;
	}

	/**
	 * Ouvre une url et lit avec le cache si un cache est passé en parametre
	 * @param urlS
	 * @param params
	 * @param cache optionelle
	 * @return
	 * @throws NetworkException 
	 * @throws ClientProtocolException 
	 */
	static public final InputStream readUrl(String urlS, RequestParameter params, CacheManager cache, DownloadCounter counter) throws NetworkException, ClientProtocolException {

			// Null params use the shared default instance, unlike readUrlOrCache and
			// readCacheThenUrl, which build a new one.
			if (params == null) {
				params = getDefaultRequestParameter();
			}
			InputStream in;
			if (cache!=null) {
				in = readCacheThenUrl(urlS, params, cache);
			}else {
				in = readDirectUrlFromNetwork(urlS, params);
			}

			// Wraps whichever stream was chosen, so cached and network streams both pass through
			// the counter.
			if (counter!=null) {
				in=counter.getSonde(in);
			}


		return in;
	}

	/**
	 * Lit toujours le cache s'il marche.
	 * @param urlS
	 * @param params
	 * @param cache
	 * @return
	 * @throws NetworkException 
	 * @throws ClientProtocolException 
	 * @throws IllegalStateException 
	 */
	static public final InputStream readCacheThenUrl(String urlS, RequestParameter params, CacheManager cache) throws NetworkException, ClientProtocolException, IllegalStateException {

		if (params == null) {
			params = new RequestParameter();
		}
		InputStream in;
		// A stored copy is served if available; otherwise a valid cache wraps the network stream
		// in its filter; otherwise the network is read with no caching.
		if (cache.isAvailable(urlS,params)) {
			cache.setUsed(true);
			in = readFromCache(cache);

		} else	if (cache.isValid()) {
			cache.setUsed(false);
			in = readDirectUrlFromNetwork(urlS, params);
			in=cache.getCacheFilter(in);
		}else{
			in = readDirectUrlFromNetwork(urlS, params);
		}

		return in;
	}

	/**
	 * Lit le cache en priorite, sinon le reseau.
	 * @param urlS
	 * @param params
	 * @param cacheManager
	 * @return
	 * @throws IllegalStateException 
	 * @throws ClientProtocolException 
	 * @throws NetworkException 
	 */
	public static final InputStream forceCacheThenUrl(String urlS, RequestParameter params, CacheManager cacheManager) throws NetworkException, ClientProtocolException, IllegalStateException {

		if (params == null) {
			params = new RequestParameter();
		}

		// Differs from readCacheThenUrl only here: an outdated copy is also served instead of
		// going to the network.
		if (cacheManager.isAvailable(urlS,params) || cacheManager.isOutdated()) {
			cacheManager.setUsed(true);
			return readFromCache(cacheManager);
		} else	if (cacheManager.isValid()) {
			cacheManager.setUsed(false);
			InputStream in = readDirectUrlFromNetwork(urlS, params);
			in=cacheManager.getCacheFilter(in);
			return in;
		}else{
			InputStream in = readDirectUrlFromNetwork(urlS, params);
			return in;
		}


	}


	private static InputStream readDirectUrlFromNetwork(String urlS, RequestParameter params) throws NetworkException, ClientProtocolException {


		HttpGet req = new HttpGet(urlS);

		params.configure(req);

		//lecture normale ...
		HttpClient client;
		// Example: after setTimeout(5000), connecting may take 7000 ms and each socket read 5000
		// ms.
		if (staticTimeout != 0) {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Network.staticTimeout + 2000);
			HttpConnectionParams.setSoTimeout(httpParameters,
					Network.staticTimeout);

			client = new DefaultHttpClient(httpParameters);
		} else {
			client = new DefaultHttpClient();
		}
		if (staticProxy != null) {
			client.getParams().setParameter("http.route.default-proxy", staticProxy);
		}


		try {
			HttpResponse rep = client.execute(req);

			// Any status other than 200 becomes a NetworkException whose message contains "status
			// <code>", which getImage inspects; the connection manager is shut down first because
			// the body is never read.
			if (rep.getStatusLine().getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				throw new NetworkException(new RuntimeException(String.format("Url %s returned status %s (%s)", urlS, rep.getStatusLine().getStatusCode(),
						rep.getStatusLine().getReasonPhrase())));
			} else {
				final HttpEntity respEntity = rep.getEntity();
				// BufferedHttpEntity reads a non-repeatable body fully into memory, so the
				// returned stream no longer depends on the open connection.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(respEntity);

				InputStream is2 = bufHttpEntity.getContent();

				// configure requests gzip, so a gzip Content-Encoding is undone here and callers
				// get plain bytes.
				if (respEntity.getContentEncoding() != null
						&& respEntity.getContentEncoding().getValue()
						.contains("gzip")) {
					is2 = new GZIPInputStream(is2);

				}
				return is2;
			}

		} catch (HttpResponseException e) { 
			// Maps 403, 404 and 500 to dedicated exceptions; any other HttpResponseException
			// passes through as a ClientProtocolException.
			if (e.getStatusCode()==HttpException.STATUS_FORBIDDEN) {
				throw new Http403Exception(e.getMessage());
			}if (e.getStatusCode()==HttpException.STATUS_NOT_FOUND) {
				throw new Http404Exception(e.getMessage());
			}if (e.getStatusCode()==HttpException.STATUS_INTERNAL_SERVER_ERROR) {
				throw new Http500Exception(e.getMessage());
			}else{ 
				throw e;
			}
		} catch (IOException e) {
			// Other I/O failures, such as timeouts or unreachable hosts, become NetworkException,
			// which readUrlOrCache answers with the cache.
			throw new NetworkException(e);
		}

	}

	/**
	 * Shared by readUrl (when params is null) and getUrlContent, so changes to it affect every
	 * later request using the default.
	 */
	private static RequestParameter defaultParameter=null;
	private synchronized static RequestParameter getDefaultRequestParameter() {
		if (defaultParameter==null){
			defaultParameter=new RequestParameter();
		}
		return defaultParameter;
	}


	//TODO a ameliorer lamentable
	public static synchronized InputStream getUrlContent(final String url) throws HttpException {
		final HttpClient client = new DefaultHttpClient() {
			@Override
			protected BasicHttpProcessor createHttpProcessor() {
				// Retire les intercepteurs de reponse.
				BasicHttpProcessor httpProcessor = super.createHttpProcessor();
				httpProcessor.clearResponseInterceptors();
				return httpProcessor;
			}
			
		};
		final HttpGet request = new HttpGet(url);
		RequestParameter pars = getDefaultRequestParameter();
		pars.configure(request);
		
		HttpResponse response;
		try {
			// Any exception becomes an HttpException; no timeout, proxy, gzip decoding or
			// buffering from readDirectUrlFromNetwork applies here.
			response = client.execute(request);
		} catch (Exception e) {// par exemple reseau injoignabe ...
			throw new HttpException(e);
		}

		final StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			client.getConnectionManager().shutdown();
			throw new HttpException(url, status);
		} else {
			final HttpEntity entity = response.getEntity();
			InputStream inputStream;
			try {
				// The entity is not buffered, so the caller reads from the open connection.
				inputStream = entity.getContent();
			} catch (IOException e) {
				
				throw new RuntimeException(e);
			}
			return inputStream;
		}

	}


	/**
	 * Bounded url-to-bitmap map with first-in, first-out eviction; keys records insertion order,
	 * one entry per put.
	 */
	static class IconCache {


		/**
		 * Example: the 25th put leaves 25 keys, so purge drops the earliest inserted url and its
		 * bitmap.
		 */
		private static final int LIMIT = 24;
		private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
		private LinkedList<String> keys = new LinkedList<String>();

		/**
		 * Compares by identity and removes the map entry only; the url stays in keys until purge
		 * reaches it.
		 */
		public void remove(Bitmap b) {
			for(String key:keys) {
				if (cache.get(key)==b) {
					cache.remove(key);
				}
			}
		}



		public void load(String url){
			cache.put(url, null);
		}

		public void loadingFailed(String url) {
			if (isLoading(url)) {
				cache.remove(url);
			}
		}


		/**
		 * Also true for a url never stored, since HashMap.get returns null for a missing key as
		 * well as for a load placeholder.
		 */
		public boolean isLoading(String url) {
			return cache.get(url)==null;
		}
		public void put(String url,Bitmap bitmap){
			cache.put(url, bitmap);
			keys.add(url);
			if (keys.size()>LIMIT) {
				purge();
			}
		}

		private void purge() {
			String old=keys.remove();
			cache.remove(old);
		}


		public Bitmap get(String url) {
			Bitmap bm = cache.get(url);
			return bm;
		}

	}
}
