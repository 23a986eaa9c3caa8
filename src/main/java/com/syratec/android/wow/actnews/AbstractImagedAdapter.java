package com.syratec.android.wow.actnews;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Une classe mère d'adapters qui disposent d'images : téléchargement asynchrone
 * avec affichage d'une image par défaut, système de cache.
 */
public abstract class AbstractImagedAdapter extends BaseAdapter {

	/** Handler */
	private Handler handler;
	/**
	 * key = urlVers image - value = image.
	 */
	private Map<String, Bitmap> cache;

	/**
	 * Ensemble des {@link String} urls vers les images en cours de
	 * téléchargement.
	 */
	private Set<String> loading;

	protected AbstractImagedAdapter() {
		// new Handler() binds to the looper of the constructing thread, so the adapter must be
		// built on the UI thread for refresh() to notify there.
		handler = new Handler();
	}

	/** ON RESUME : obligatoirement appeler onResume et onPause. */
	public void onResume() {
		// Until onResume runs, cache and loading are null and setImageBitmap fails. Each call
		// replaces both collections.
		cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		loading = new HashSet<String>();

	}

	/** ON PAUSE : obligatoirement appeler onResume et onPause. */
	public void onPause() {
		// A download that finishes after this no longer finds its key in loading, so its bitmap is
		// dropped rather than cached.
		cache.clear();
		loading.clear();
	}

	/**
	 * Affecte une image à une {@link ImageView}. Si l'image n'est pas dans le
	 * cache, lance un téléchargent asynchrone de celle ci une bitmap alternative
	 * est alors affectée. L'ensemble {@link Set} est utilisé pour savoir si une
	 * image est en cours de téléchargement.
	 * 
	 * @param parent La {@link ImageView}.
	 * @param key L'url de l'image.
	 * @param altBitmapID L'id de l'image de substitution.
	 */
	public void setImageBitmap(final ImageView parent, final String key,
			final int altBitmapID) {

		// A NullPointerException here means loading is still null because onResume was never
		// called.
		try {
			if (loading.contains(key)) {
				setAlternate(parent, altBitmapID);
				return;
			}
		} catch (NullPointerException e) {
			throw new RuntimeException("Utilisation de onResume et onPause obligatoire");
		}

		Bitmap img = cache.get(key);
		if (img != null) {
			// Image présente en cache, on l'affecte directement)
			parent.setImageBitmap(img);

		} else {
			// Pas d'icone ? On place un substitut
			setAlternate(parent, altBitmapID);

			// The key is marked before the thread starts, so a repeat request for it shows the
			// substitute instead of starting a second download.
			addLoading(key);
			Thread thread = new Thread(new Runnable() {
				public void run() {

					// Téléchargement synchrone.
					Bitmap img = obtainBitmap(key);
					// On supprime l'image des icones en cours de chargement.
					// Authorise le rafraichissement.
					if (removeLoading(key)) {
						// Reached only while the key was still pending. A null bitmap is stored
						// too, but cache.get then returns null, so the next request downloads
						// again.
						cache.put(key, img);
						refresh();
					}

				}
			});

			// Priority 2 is below Thread.NORM_PRIORITY (5), so downloads yield to the UI thread.
			thread.setPriority(2);
			thread.start();
		}

	}

	/**
	 * Obtient l'objet Bitmap.
	 * 
	 * @param url L'adresse de l'image.
	 * @return L'image de l'adresse spécifiée.
	 */
	protected abstract Bitmap obtainBitmap(final String url);

	/**
	 * 
	 * Place un substitut sur la vue encapsulante.
	 * 
	 * @param parent {@link ImageView}.
	 */
	private void setAlternate(ImageView parent, final int altBitmapID) {

		parent.setImageResource(altBitmapID);

	}

	/**
	 * Ajoute l'Url de l'image dans l'ensemble loading.
	 * 
	 * @param key L'url de l'image.
	 */
	private synchronized void addLoading(String key) {
		loading.add(key);
	}

	/**
	 * Supprime l'Url de l'image dans l'ensemble loading.
	 * 
	 * @param key L'url de l'image.
	 */
	private synchronized boolean removeLoading(String key) {
		return loading.remove(key);
	}

	/** Raffraichit l'affichage de la liste. */
	private void refresh() {

		// Notifie le changement dans l'UIThread
		handler.post(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

}
