package com.syratec.android.wow.toon2.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.toon2.Material;
import com.syratec.android.wow.toon2.Model;
import com.syratec.android.wow.toon2.render.ToonRenderer;

/**
 * 
 * C'est la classe qui télécharge et extrait une texture depuis le web
 *
 *
 */
public class TextureLoader {

	Context context;
	Model model;
	Material material;
	String file;
	int id;
	/** télécharge t-il dans un nouveau Thread ?*/
	public boolean THREADED;
	private Thread thread;

	public TextureLoader(Object contextArg, int id, Model model, Material material, String file) {
		this.context = (Context) contextArg;
		// Read once at construction; a Thread can start only once, so call start() once when
		// threaded.
		THREADED = WowPrefsActivity.getParallelDownload(context);
		if (THREADED)
			thread = new InnerThread();
		this.model = model;
		this.material = material;
		this.file = file;
		this.id = id;
	}

	/**
	 * Démarre le téléchargement
	 */
	public void start() {
		if (THREADED)
			thread.start();
		else
			run();
	}

	/**
	 * Lance le téléchargement et l'extraction  
	 */
	public void run() {
		// Only spaces are escaped so the file name fits into the URL.
		String fileargs = file.replaceAll(" ", "%20");
		String url = "http://static.wowhead.com/modelviewer/" + fileargs;
		try {
			ToonRenderer.addDownload();
			Bitmap texture;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = WowPrefsActivity.getTextureQuality(context);
				texture = Network.getImage(context, url, options);
			} finally {
				ToonRenderer.doneDownload();
			}
			material.RequestComplete(model, id, texture, file);
		} catch (Exception e) {
			material.RequestFailed(model, id);
			CLog.e(url, e);
		}
	}

	/**
	 * Not used by run(), which builds its own options with inSampleSize from the texture quality
	 * preference just before each decode.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();

	class InnerThread extends Thread {
		public void run() {
			try {
				TextureLoader.this.run();
			} catch (OutOfMemoryError e) {
				ToonRenderer.notifyOutOfMemory();
			} catch (Exception e) {
				CLog.e(e);
			}
		}
	}
}
