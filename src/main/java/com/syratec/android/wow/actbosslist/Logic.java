/*
 * Runs the boss list screen. The constructor builds the model, registers the activity as its
 * observer, creates the EventHandler and starts loading. The background task fetches the zone icon
 * and then the boss list, and each result reaches the activity through the model's notifications.
 * doStartToonView opens the map screen for a tapped boss.
 */
package com.syratec.android.wow.actbosslist;

import android.content.Context;

import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.BossListDirect;
import com.syratec.wow.metier.Boss;
import com.syratec.wow.metier.Donjon;

import java.util.List;

public class Logic extends AbstractLogic<BossListActivity> {
	/**
	 * 3600 × 24 × 180 = 15,552,000, which is 180 days counted in seconds; every Cache built by
	 * getCache gets this expiration.
	 */
	private static final long CACHE_EXPIRATION = 3600 * 24 * 180;
	private BossListModel model;
	private EventHandler handler;
	private int zoneId;
	private String donjonIcon;

	public Logic(BossListActivity context, int zoneId, String icon) {
		super(context);
		this.zoneId = zoneId;
		this.donjonIcon  = icon;
		onCreate(context);
	}

	private void onCreate(BossListActivity context) {
		model = new BossListModel();
		// The observer is added before startLoading, so none of the load's notifications is
		// missed.
		model.addObserver(context);
		handler = new EventHandler(this);
		handler.bind(context);
		startLoading();
	}

	public EventHandler getHandler() {
		return handler;
	}

	public void startLoading() {
		this.doBackground(new Runnable() {

			@Override
			public void run() {
				try {
					startLoadingThread();
					// The icon is fetched and published before the list; if that step throws, the
					// list load is skipped and the error is only logged.
					model.setDonjonIcon(Network.getImage(getView(),
							Donjon.getIconFullUrl(donjonIcon)));
					doLoadInfo();
				} catch (LeechService.NetworkException e) {
					CLog.e(e);
				} catch (Exception e) {
					CLog.e(e);
				} finally {
					// Runs whether loading succeeds or fails, so every startLoadingThread is
					// paired with endLoadingThread.
					endLoadingThread();
				}
			}
		});
	}

	private void doLoadInfo() throws LeechService.NetworkException, LeechService.ParseException {
		BossListDirect leech = new BossListDirect(getCache(),
				Wow.getShortLang(), zoneId);
		List<Boss> i = leech.call();
		CLog.e("actbosslist", "i=" + i);
		model.setInfos(i);
	}

	public void doStartToonView(Boss boss) {
		String url = String.format("http://%s.wowhead.com/npc=%s",
				Wow.getShortLang(), boss.getId());
		Controller.startMapActivity(getView(), zoneId, url, boss.getName(), null, "-", null, 0);
	}

	/**
	 * @return the model
	 */
	public BossListModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(BossListModel model) {
		this.model = model;
	}

	private ICache getCache() {
		// Each call builds a new Cache bound to the current activity.
		return new Cache(getView(), CACHE_EXPIRATION);
	}

	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context) {
		return new WaitingDialog(context);
	}
}
