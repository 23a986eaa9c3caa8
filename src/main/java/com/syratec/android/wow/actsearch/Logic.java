/*
 * Runs a character search and then loads images in the background, reporting each stage through a
 * SearchModel that the activity observes. doSearchProfile fetches the result list through a proxy
 * or direct leecher backed by a six-hour cache, and does so on the thread that calls it. It then
 * starts eight DownloadThreads: four for alt images and four for portraits, each taking every
 * fourth entry. The volatile fields destroyed, pause and generation are shared with those threads,
 * letting the lifecycle methods and any newer search pause or stop them.
 */
package com.syratec.android.wow.actsearch;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.AbstractCharacterSearchLeecher;
import com.syratec.wow.leech.CharacterSearchDirect;
import com.syratec.wow.leech.CharacterSearchProxy;
import com.syratec.wow.metier.CharacterSearch;
import com.syratec.wow.metier.UserMessageException;

public class Logic {

    private SearchModel model;
    private Context context;
    public static final int CACHE_EXPIRATION = 6 * 60 * 60; // in seconds (6h)

    private volatile boolean destroyed = false;
    private volatile boolean pause = false;
    private volatile int generation = 0;

    public Logic(SearchActivity view) {
	model = new SearchModel();
	context = view;
	model.addObserver(view);
	new EventHandler(this).bind(view);
    }

    /**
     * A new Cache is built on every call, so the force-reload flag set during one search does not
     * carry over to the next.
     */
    private ICache getCache() {
	return new Cache(context, CACHE_EXPIRATION);
    }

    public void onDestroy() {
	// Running threads stop before their next entry, and paused threads also leave their wait loop.
	destroyed = true;
    }

    public void onPause() {
	pause = true;
    }

    public void onResume() {
	pause = false;
    }

    public SearchModel getModel() {
	return model;
    }

    public void doSearchProfile(String name) {
	// Stops the download threads of any previous search, which check this flag and the generation before each item.
	// It is cleared only just before new threads start, so after an empty result it stays set.
	destroyed = true;
	// Threads of the previous search captured the old value, so they stop even after destroyed is
	// cleared again below.
	generation++;

	try {
	    AbstractCharacterSearchLeecher loader;
	    CharacterSearch list;
	    model.setSearchQuery(name);
	    model.setLoadingStarted();
	    String region = Wow.getRegionPrefixString(getContext());
	    String lang = Wow.getShortLang();
	    ICache cache = getCache();

	    boolean useProxy = TestNetwork.mustUseProxy(context, true);
	    if (useProxy) {
		loader = new CharacterSearchProxy(cache, region, lang, name, true);
	    } else {
		loader = new CharacterSearchDirect(cache, region, lang, name);
	    }
	    list = loader.call();
	    // The search is retried without the cache only when a cached answer was empty. A non-empty
	    // cached list is used as it is.
	    if (list.size() == 0 && cache.hasUsedCache()) {
		// retry with force download
		cache.setForceReload(true);
		list = loader.call();
	    }

	    // The result is published before any image loads, so the list can be shown straight away
	    // with emblems in place of portraits.
	    model.setSearchResult(list);
	    if (list.size() == 0) {
		model.setLoadingDone();
	    } else { // don't download gifs while there are nothing to display
		model.setLoadingBackground();

		destroyed = false;
		int t = 0;
		// With a list of 10, the threads started for t = 1 handle entries 1, 5 and 9. Alt threads
		// run one priority step above normal-minus-two, the level of the portrait threads.
		final int THREAD_NUM = 4;
		while (t < THREAD_NUM) {
		    Thread thread = new Thread(new DownloadThread(t, THREAD_NUM, list, true));
		    thread.setPriority(Thread.NORM_PRIORITY - 1);
		    thread.start();
		    Thread thread1 = new Thread(new DownloadThread(t, THREAD_NUM, list, false));
		    thread1.setPriority(Thread.NORM_PRIORITY - 2);
		    thread1.start();
		    t++;
		}
	    }
	} catch (LeechService.NetworkException networkError) {
	    CLog.e(networkError);
	    model.setSearchNetworkError();
	    model.setLoadingDone();

	} catch (UserMessageException e) {
	    model.setDisplayError(e.getMessage());
	    model.setLoadingDone();
	} catch (Exception e) {
	    CLog.e(e);
	    model.setSearchError();
	    model.setLoadingDone();
	}

    }

    public Context getContext() {
	return context;
    }

    private class DownloadThread implements Runnable {
	private int index;
	private int increment;
	private CharacterSearch list;
	private boolean alt;
	/**
	 * Captured when the thread object is built, right after doSearchProfile incremented
	 * generation, and compared before each entry.
	 */
	private final int gen = generation;

	// constructor
	DownloadThread(int start, int increment, CharacterSearch list, boolean alt) {
	    index = start;
	    this.increment = increment;
	    this.list = list;
	    this.alt = alt;
	}

	public void run() {
	    // concurrent loading

	    try {
		while (!destroyed && gen == generation && index < list.size()) {

		    // While paused, the thread polls with CUtil.delay(2) and leaves the wait only on
		    // resume or destroy.
		    while (pause && !destroyed) {
			// pause
			CUtil.delay(2);
		    }

		    CharacterSearch.Character character = list.get(index);
		    // portraits are only fetched above level 9, alt images always
		    if (!alt && character.getLevel() <= 9) {
			// nothing
		    } else {
			String url = character.getBaseUrl() + (alt ? character.getAltUrl() : character.getImageUrl());
			Bitmap image = Network.getImage(Logic.this.getContext(), url);
			if (alt) {
			    model.putAlt(index, character, image);
			} else {
			    model.putPortrait(index, character, image);
			}
		    }
		    index = index + increment;
		}
		// Only portrait threads report completion, and each of the four does so when its share
		// ends, so loading is marked done as soon as the first one finishes.
		if (!alt) {
		    if (!destroyed && gen == generation) {
			model.setLoadingDone();
		    }
		}
	    } catch (Exception e) {
		CLog.e(e);
	    }
	}
    }

}
