/*
 * Downloads one model-viewer file for a requester and passes the result back. The download runs on
 * a thread pool or on the caller's thread. run builds the URL and lets the renderer's converter
 * rewrite it. It then reads the data through a cache and hands the stream to the requester. When
 * the converter gives no URL, a generated tabard bitmap is delivered instead. A rejected or failed
 * attempt is retried once, with the cache cleared. A static count of running loads lets waitAll
 * block until every load has finished.
 */
package com.syratec.android.wow.toon;

import android.graphics.Bitmap;
import android.util.Log;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.WowPrefsActivity;

import java.io.InputStream;
import java.net.URL;

public class FileLoader implements Runnable {
	public static final int TEXTURE_TYPE_1 = 1;
	public static final int TEXTURE_TYPE_2 = 2;
	public static final int MODEL = 1000;
	public static final int ARMOR_SIS = 1001;
	public static final int MODEL_ATTACH = 1003;
	public static final int ARMOR_MOM = 1004;
	public static final int ANIMATION = 1005;
	
	/**
	 * The id and origin are not interpreted here; they are only handed back to the requester with
	 * the result or the failure.
	 */
	FileRequester requester;
	int id;
	Object origin;
	String file;
	public FileLoader(int id,Object origin,FileRequester requester,String file)
	{
		this.origin=origin;
		this.requester=requester;
		this.file=file;
		this.id=id;
	}


	
	
	public void startLoading()
	{
		// Textures may be fetched in parallel; everything else is loaded synchronously
		boolean parallel=WowPrefsActivity.getParallelDownload(ToonRenderer.getContext());
		if(parallel && file.contains("textures"))
		{
			ThreadPool.getInstance().add(this);
		}
		else
			run();
		
	}

	/**
	 * Volatile so that waitAll sees changes from pool threads; the ++ and -- are done under the
	 * class lock because they are not atomic on their own.
	 */
	static private volatile int loading=0;

	@Override
	public void run() {
		CLog.log("FileLoader", file);
		synchronized (FileLoader.class) {
			loading++;
		}


		// At most two attempts run. For example, if the requester rejects the first stream, retry
		// becomes 1, the second attempt forces a fresh download, and if that is also rejected,
		// retry becomes 2, the loop ends and RequestFailed is called.
		boolean fileok = false;
		int retry = 0;
		ToonRenderer.getInstance().addProgressStep();
		do {
			try {
				ToonRenderer.addDownload();
				String urlFile = file;
				// Spaces are encoded as %20 so the path can be used in a URL.
				urlFile = urlFile.replaceAll(" ", "%20");

				String sUrl = "http://static.wowhead.com/modelviewer/" + urlFile;
				String newUrl = ToonRenderer.converter.convert(sUrl);

				InputStream is = null;

				if (newUrl != null) {
					sUrl = newUrl;
					URL url = new URL(sUrl);

					CacheManager cm = new CacheManager(ToonRenderer.getContext(), 3600 * 24 * 180);

					is = download(url, cm, retry > 0);

					// A false return rolls back the cache so the rejected data is not kept, and
					// the throw sends control to the retry handler.
					if (!requester.requestComplete(origin, id, is, file)) {
						cm.rollback();
						throw new IllegalArgumentException();
					}

					cm.commit();
				} else {
					Bitmap bm = ToonRenderer.converter.getTabard(ToonRenderer.getContext(), sUrl);

					if (bm != null) {
						requester.requestComplete(origin, id, bm, file);
					} else {
						CLog.e("Impossible de calculer le tabard");
						throw new IllegalArgumentException();
					}
				}

				ToonRenderer.doneDownload();
				fileok = true;
			} catch (NullPointerException e) {
				Log.e("FileLoader", "NPE", e);
			} catch (OutOfMemoryError e) {
				Log.e("FileLoader", "Out of Memory : " + origin);
				System.gc();
			} catch (IllegalArgumentException e) {
				CLog.e("redo pour (retry=): " + retry, e);
			} catch (Exception e) {
				Log.e("FileLoader", "Exception : " + origin, e);
				fileok = true;
			}

			retry++;
		} while (!fileok && retry < 2);

		if (!fileok)
		{
			requester.RequestFailed(origin,id);			
			Log.e("FileLoader", "CANCELLED : "+file.toString());
		}
		ToonRenderer.getInstance().doneProgressStep();
		synchronized (FileLoader.class) {
			loading--;
		}
	}

	/**
	 * Makes up to three reads and stops at the first non-null stream; with forceRedownload the
	 * cache is cleared before each read. Returns null if all three fail.
	 */
	public static InputStream download(URL url, CacheManager cache,
			boolean forceRedownload) {
		String sUrl = url.toString();
		InputStream is = null;
		int i = 0;
		do {
			i++;
			try {
				if (forceRedownload) {
					cache.clear();
				}
				is = Network.readCacheThenUrl(sUrl, null, cache);
			} catch (Exception e) {
				CLog.e(e);
			}
		} while (is == null && i < 3);
		return is;
	}
	
	/**
	 * Polls the counter every 50 ms and ignores interrupts, so it returns only once the count
	 * drops to zero.
	 */
	public static void waitAll()
	{
		while(loading>0)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}


	
}
