/*
 * List adapter base that shows images fetched off the UI thread, with an alternate resource shown
 * in the meantime. setImageBitmap checks a set of in-flight keys and a per-key cache. On a miss it
 * runs the subclass's obtainBitmap on a background thread, then posts the result to the handler,
 * which caches it and triggers notifyDataSetChanged. onResume creates the cache and the set, and
 * onPause clears them.
 */
package com.syratec.android.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.syratec.android.common.network.CLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractImagedAdapter<T> extends AbstractGenericListAdapter<T> {

	/**
	 * Keys whose fetch is under way; adds and removes go through synchronized methods because the
	 * check and the removal run from posted callbacks.
	 */
	private Set<String> loading;
	private Map<String, Bitmap> cache;
	/**
	 * Created with the adapter, so it posts to the Looper of the thread that builds the adapter.
	 */
	private Handler handler = new Handler();

	protected AbstractImagedAdapter(Context context, List<T> objects, int cellViewResId) {
		super(context, objects, cellViewResId);
	}

	public void onResume() {
		cache = new HashMap<String, Bitmap>();
		loading = new HashSet<String>();
	}

	public void onPause() {
		cache.clear();
		loading.clear();
	}

	protected abstract Bitmap obtainBitmap(String url);

	/**
	 * onResume must run first, since the sets are null before it and this throws. A key is fetched
	 * once until onPause, and the alternate image shows until the fetch finishes, or for good when
	 * it gave no image.
	 */
	public void setImageBitmap(ImageView parent, final String key, int altBitmapID) {
		try {
			if (loading.contains(key)) {
				setAlternate(parent, altBitmapID);
				return;
			}
		} catch (NullPointerException e) {
			throw new RuntimeException("Utilisation de onResume et onPause obligatoire");
		}
		final Bitmap img = cache.get(key);
		if (img != null) {
			parent.setImageBitmap(img);
		} else if (cache.containsKey(key)) {
			setAlternate(parent, altBitmapID);
		} else {
			setAlternate(parent, altBitmapID);
			addLoading(key);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						final Bitmap img = obtainBitmap(key);
						handler.post(new Runnable() {
							public void run() {
								// If onPause cleared the set meanwhile, remove returns false and
								// the late result is dropped instead of refilling the cleared
								// cache.
								if (removeLoading(key)) {
									cache.put(key, img);
									refresh();
								}
							}
						});
					} catch (Exception e) {
						// When obtainBitmap throws, the key stays in loading, so later calls keep
						// showing the alternate until onPause.
						CLog.e(e);
					}
				}
			});
			// Priority 2 is below Thread.NORM_PRIORITY (5), so fetch threads get less CPU than
			// normal-priority threads.
			thread.setPriority(2);
			thread.start();
		}
	}

	private void setAlternate(ImageView parent, int altBitmapID) {
		parent.setImageResource(altBitmapID);
	}

	private synchronized void addLoading(String url) {
		loading.add(url);
	}

	private synchronized boolean removeLoading(String url) {
		return loading.remove(url);
	}

	private void refresh() {
		// Posting defers notifyDataSetChanged until after the current message has been handled.
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();

			}
		});
	}

}
