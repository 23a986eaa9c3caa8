/*
 * Screen listing candidate upgrade items for a character. It reads the profile, speciality, item
 * id and item type from the intent. On every start it runs a background thread that loads the
 * translation JSON and fetches items, through a proxy or directly. It then posts to the UI thread
 * to install an UpdateItemAdapter and hide the loading view. A click opens the item's page, and
 * onStop clears the adapter's caches.
 */
package com.syratec.android.wow.actupgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.common.leech.ICache;
import com.syratec.wow.leech.UpgradeItemDirect;
import com.syratec.wow.leech.UpgradeItemProxy;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;
import com.syratec.wow.wowhead.WHSearchUrlBuilder;

import java.util.List;

import org.json.JSONObject;

public class UpdateItemActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Added to the character level before querying, so a level 60 character asks for items up to
	 * level 62.
	 */
	private static final int LEVEL_TOLERANCE = 2;
	public static final String EXTRA_PROFILE = "iepu";
	public static final String EXTRA_SPECIALITY = "ies";
	public static final String EXTRA_ITEMID = "iid";
	public static final String EXTRA_ITEMTYPE = "type";
	private UpdateItemAdapter updateItemAdapter;
	private String baseUrl;
	/**
	 * 172800, the expiration given to every Cache built by getCache.
	 */
	private static final int CACHE_EXPIRATION = 48 * 60 * 60; // 48 hours

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);

		Wow.initActivity(this, false);
		setContentView(R.layout.activity_upgrade_item);
		Wow.callGoogleAnalytics(this);

		CharacterProfile profile = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
		String special = getIntent().getStringExtra(EXTRA_SPECIALITY);
		// Missing id or type extras default to 0.
		int itemid = getIntent().getIntExtra(EXTRA_ITEMID, 0);
		int itemtype = getIntent().getIntExtra(EXTRA_ITEMTYPE, 0);
		// The profile extra is required, because it is dereferenced here without a check. Its base
		// URL is kept for onItemClick.
		baseUrl = profile.getBaseUrl();

		CLog.log("NAV", String.format("UpdateItemActivity profile=%s, special=%s, itemId=%s, itemType=%s", profile,
				special, itemid, itemtype));
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		CharacterProfile profile = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
		String special = getIntent().getStringExtra(EXTRA_SPECIALITY);
		int itemid = getIntent().getIntExtra(EXTRA_ITEMID, 0);
		int itemtype = getIntent().getIntExtra(EXTRA_ITEMTYPE, 0);
		// Loading runs on every start, not only on creation, so returning to this screen fetches
		// the list again.
		loadItems(profile, special, itemid, itemtype);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (updateItemAdapter != null) {
			// Only the adapter's caches are released. The adapter stays attached to the list.
			updateItemAdapter.clean();
		}
	}

	private void loadItems(final CharacterProfile profile, final String special, final int itemid, final int itemtype) {
		// Created on the UI thread, so runnables posted from the worker thread run there and may
		// touch views.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WHSearchUrlBuilder.LOCALE locale = WHSearchUrlBuilder.LOCALE.buildFrom(Wow.getLocale());
					final JSONObject translation = WOWHEAD.getWowHeadTranslation(UpdateItemActivity.this);
					// The adapter cannot label sources without the translation, so the screen
					// closes instead of showing a list.
					if (translation == null) {
						UpdateItemActivity.this.finish();
						return;
					}
					final List<Item> itemList;
					// Both fetchers get the same cache, item, class, level, speciality and locale.
					// The proxy variant takes an extra true flag.
					if (TestNetwork.mustUseProxy(UpdateItemActivity.this, true)) {
						itemList = new UpgradeItemProxy(getCache(), itemid, itemtype, profile.getClassNumber(),
								profile.getLevel() + LEVEL_TOLERANCE, special, locale, true).call();
					} else {
						itemList = new UpgradeItemDirect(getCache(), itemid, itemtype, profile.getClassNumber(),
								profile.getLevel() + LEVEL_TOLERANCE, special, locale).call();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateItemAdapter = new UpdateItemAdapter(UpdateItemActivity.this, profile, itemList,
									translation);
							ListView profileList = (ListView) findViewById(R.id.profile_upgrade_list);
							profileList.setAdapter(updateItemAdapter);
							profileList.setOnItemClickListener(UpdateItemActivity.this);
							findViewById(R.id.profile_upgrade_loading).setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					CLog.e(e);
					// On failure only the loading view is hidden, leaving the list empty.
					handler.post(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.profile_upgrade_loading).setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	private ICache getCache() {
		// A new Cache instance is built on each call, so each fetcher gets its own.
		return new Cache(this, CACHE_EXPIRATION);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UpdateItemAdapter adpt = (UpdateItemAdapter) parent.getAdapter();
		Item i = (Item) adpt.getItem(position);
		// The item URL is relative and is appended to the profile's base URL.
		Controller.startItemActivity(this, baseUrl + i.getUrl());
	}
}
