/*
 * Loads one guild in the background and pushes results into a GuildModel that the GuildActivity
 * observes. startLoading runs doLoadGuild, which fetches the guild preferring cached data and
 * builds the tabard. When the cached copy was outdated, it fetches again so the screen is
 * refreshed. The activity's pause, resume and destroy calls set volatile flags that checkPause
 * reads from the loading thread.
 */
package com.syratec.android.wow.actguild;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.actguild.tabard.TabardBuilder;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.AbstractGuildLeecher;
import com.syratec.wow.leech.GuildDirect;
import com.syratec.wow.leech.GuildProxy;
import com.syratec.wow.metier.Guild;

public class Logic extends AbstractLogic<GuildActivity> {

	/**
	 * Both flags are written by the activity's lifecycle calls and read on the loading thread,
	 * hence volatile.
	 */
	private volatile boolean destroyed = false;
	private volatile boolean pause = false;
	private GuildModel model = new GuildModel();
	private String fullUrl;

	public Logic(GuildActivity view) {
		super(view);
		model.addObserver(view);
		fullUrl = view.getIntent().getStringExtra(GuildActivity.EXTRA_FULL_URL);
		new EventHandler(this).bind(view);
	}
	
	
	
	/**
	 * @return the fullUrl
	 */
	public String getFullUrl() {
		return fullUrl;
	}



	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context) {
		return new WaitingDialog(context);
	}

	/**
	 * 3600*6 = 21600, passed as the expiration of every Cache built by getCache.
	 */
	public static final int CACHE_EXPIRATION = 3600*6;

	private ICache getCache() {
		return new Cache(getView(), CACHE_EXPIRATION);
	}
	
	public void onDestroy(){
		destroyed = true;
	}
	
	public void onPause(){
		pause = true;
	}

	public void onResume(){
		pause = false;
	}
	
	public void checkPause(){
		// Busy-waits, polling with CUtil.delay(2), until onResume clears the flag or onDestroy is called.
		while (pause && !destroyed) {
			CUtil.delay(2);
		}
	}

	public GuildModel getModel() {
		return model;
	}

	public void startLoading() {
		doBackground(new Runnable() {

			@Override
			public void run() {
				startLoadingThread();
				doLoadGuild();
				endLoadingThread();
			}
		});
	}

	private void doLoadGuild() {
		try {		
			
			ICache cache = getCache();
			cache.setUseCacheFirst(true);			
			Guild guild = loadGuild(cache);
			
			checkPause();
			TabardBuilder tabardBuilder = new TabardBuilder(guild);
    		// A tabard failure is only logged, so the guild already published stays on screen and
    		// the refresh step below still runs.
    		try {
    			Bitmap tabard = tabardBuilder.buildTabard(getView());    			
    			model.setTabard(tabard);
    		} catch (Exception e1) {
    			CLog.e(e1);
    		}
    		
			
			// Only a result served from an outdated cache triggers a second fetch, using a fresh
			// cache instance that no longer prefers cached data; its setGuild call redraws the
			// screen again.
			if (cache.hasUsedCache() && cache.isOutdated()) {
				//on a utilisé le cache et il est périmé
				//AVANT de recharger, laissons l'utilisateurprendre connaissance de ce qu'il vient de voir
				CUtil.delay(1);
				checkPause();
				
				
				cache = cache.newInstance();
				cache.setUseCacheFirst(false);
				loadGuild(cache);
			}
		} catch (LeechService.NetworkException e) {
			CLog.e(e);
		} catch (LeechService.ParseException e) {
			CLog.e(e);
		} catch (Exception e) {
			CLog.e(e);
		}
	}
	
	private Guild loadGuild(ICache cache) throws LeechService.NetworkException, LeechService.ParseException {
		AbstractGuildLeecher leecher;
		// The proxy or direct leecher is chosen on each call, so the refresh may take a different
		// route from the first load.
		if (TestNetwork.mustUseProxy(getView(), true)) {
			leecher = new GuildProxy(cache, fullUrl, true);
		} else {
			leecher = new GuildDirect(cache, fullUrl);
		}
		CLog.i("loadGuild", fullUrl);
		Guild guild = leecher.call();
		model.setGuild(guild);
		return guild;
	}

	
}
