/*
 * Follows the same download flow as FileLoader against its own URL_BASE. The file name is used
 * unchanged and every 404 is logged. THREADED decides whether start runs the download on a new
 * InnerThread or directly on the caller's thread.
 */
package com.syratec.android.wow.toon2.loaders;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.toon2.preload.PreloadingState;
import com.syratec.android.wow.toon2.render.ToonRenderer;

import java.io.InputStream;
import java.util.concurrent.CancellationException;

/**
 * One thread per download.
 */
public class FileLoader2 {
	public static final int LOAD_MODEL = 1000;
	public static final int LOAD_ARMOR_MOM = 1004;
	public static final int LOAD_ARMOR_SIS = 1001;
	public static final int LOAD_NPC_SIS = 1002;
	public static final int LOAD_MODEL_ATTACH = 1003;
	public static final int LOAD_ANIMATION = 1005;
	
	/**
	 * Both the constructor and start read this value. The thread exists only if it was true at
	 * construction, so it must not change from false to true in between.
	 */
	public static boolean THREADED = true;
	protected static final String URL_BASE = "http://models.example/";
	
	Context context;
	IFileRequester requester;
	private Thread thread;
	int id;
	String file;

	public FileLoader2(Object context, int id, IFileRequester requester, String filename) {
		this.context = (Context)context;
		if(THREADED) {
			thread = new InnerThread();
		}
		this.requester = requester;
		file = filename;
		this.id = id;
	}
	
	public void start() {
		PreloadingState.getInstance().addRequest(file);
		if(THREADED) {
			thread.start();
		} else {
			// On this synchronous path, start returns only after the requester callback. Errors
			// from run reach the caller instead of InnerThread's handlers.
			run();
		}
	}
	
	public void run() {
	    String urlFile = file.replaceAll(" ", "%20");
		String url = URL_BASE + urlFile;
		
		try {
    		load(url, true);
		} finally {
			PreloadingState.getInstance().requestDone(file);
		}

	}
	
	private boolean load(String url, boolean tryAgain) {
		boolean ok = false;

		CacheManager cm = new CacheManager(context, 15552000 /* 180 days */);
		try {
		    InputStream is = Network.readCacheThenUrl(url, null, cm);
			try {
				requester.requestComplete(id, is, file);
			} finally {
				is.close();
			}
			cm.commit();
			PreloadingState.getInstance().requestOk(url);
			ok = true;
		} catch (CancellationException ex) {
		    cm.rollback();
		} catch (Exception ex) {
			PreloadingState.getInstance().requestFailed(url);
			cm.rollback();
			if(ex.getMessage() != null && ex.getMessage().contains("404 (Not Found)")) {
				CLog.e("FileLoader2::404", "404 in modelhost : " + url);
				requester.requestFailed(id);
			} else {
				CLog.e("Error loading 3D File", url, ex);
				// Retried at most once, with a fresh CacheManager, and only when the first cache
				// manager reports it was used.
				if(tryAgain && cm.isUsed()) {
					ok = load(url, false);
				} else {
					requester.requestFailed(id);
				}
			}
		}
		
		return ok;
	}
	
	class InnerThread extends Thread {
		public void run() {
			try {
				FileLoader2.this.run();
			} catch(OutOfMemoryError e) {
				ToonRenderer.notifyOutOfMemory();
			} catch(Exception e) {
				CLog.e(e);
			}
			
		}
	}
}
