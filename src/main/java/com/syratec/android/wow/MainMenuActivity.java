/*
 * Runs the app's home screen: character search with an on-screen keypad, a news gallery, an
 * optional web panel, menu buttons and, on layouts that include it, the favorites list. onCreate
 * either shows the blocked layout and stops there, or builds the menu, wires the buttons to
 * onClick and starts background services. onResume then refreshes the region text, message count,
 * news, web panel and favorites each time the screen returns, and onPause cancels pooled
 * background work. Menu buttons, keypad Enter/Clear and favorite rows all lead into this class,
 * and language choices from the options menu re-translate the labels in place.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.mails.MessageWebService;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.favorites.FavProfileAdapter;
import com.syratec.android.wow.favorites.FavoriteActivity;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.android.wow.mmosite.MmoNewsWebservice;
import com.syratec.android.wow.mmosite.gallery.MmoNewsItem;
import com.syratec.android.wow.mmosite.gallery.NewsViewHolder;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.service.AllServicesBootReceiver;
import com.syratec.android.wow.slider.Panel;

import java.util.Collections;
import java.util.List;

public class MainMenuActivity extends Activity implements View.OnClickListener,
		MessageWebService.IMessageCountListener, AdapterView.OnItemClickListener {

	/**
	 * The favorites list and its adapter are set only when the layout contains list_fav, in
	 * onResume and fillDataFromUiThread.
	 */
	private ListView list;
	private FavProfileAdapter adapter;
	/**
	 * True when the current layout has the favorites list; it stays false on the blocked layout
	 * because it is only set in onCreate's normal branch.
	 */
	private boolean isFavoriteIncluded;
	/**
	 * Created with the activity on the UI thread, so the runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Set in onCreate so the gallery margin is shifted only once: alignGalleryLeft works from the
	 * current margin, so repeating it on each resume would keep pushing the gallery further left.
	 */
	private boolean firstGalleryLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and swallowed, which can leave the screen only
		// partly built.
		try {
			CLog.init(this);

			// The title bar has to be removed before any content view is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			super.onCreate(savedInstanceState);
			Wow.initActivity(this, false);
			
			TestNetwork.test(this);

			// A blocked app gets only the blocked layout: no listeners, keypad, gallery alignment
			// or services are set up.
			if (AccessControl.isAppBlocked(this)) {
				setContentView(R.layout.activity_blocked);
			} else {

				Wow.launchRegionChooserIfNecessary(this);

				setContentView(R.layout.activity_main_menu);
				
				firstGalleryLoad = true;

				Wow.callGoogleAnalytics(this);

				displayVersion();

				isFavoriteIncluded = findViewById(R.id.list_fav) == null ? false
						: true;

				translateLabels();

				configPaveNumerique();
				
				findViewById(R.id.button_search).setOnClickListener(this);
				findViewById(R.id.menu_guides).setOnClickListener(this);
				findViewById(R.id.menu_fav).setOnClickListener(this);
				findViewById(R.id.menu_message).setOnClickListener(this);
				findViewById(R.id.menu_donjon).setOnClickListener(this);
				findViewById(R.id.menu_help).setOnClickListener(this);
				findViewById(R.id.help_donate).setOnClickListener(this);
				findViewById(R.id.menu_auction).setOnClickListener(this);

				// Background services start only once the full menu is built, so a blocked app
				// does not start them here.
				AllServicesBootReceiver.startAllServices(this);
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	protected void configPaveNumerique() {
		try {
			// The digit keys go straight to the keypad object, which is given the character-name
			// field.
			final PaveNumerique pave = new PaveNumerique(
					(TextView) findViewById(R.id.edit_char_name));

			pave.setAltView(findViewById(R.id.car_alt_text));
			pave.setCharView(findViewById(R.id.car_alt_char));

			findViewById(R.id.car_0).setOnClickListener(pave);
			findViewById(R.id.car_1).setOnClickListener(pave);
			findViewById(R.id.car_2).setOnClickListener(pave);
			findViewById(R.id.car_3).setOnClickListener(pave);
			findViewById(R.id.car_4).setOnClickListener(pave);
			findViewById(R.id.car_5).setOnClickListener(pave);
			findViewById(R.id.car_6).setOnClickListener(pave);
			findViewById(R.id.car_7).setOnClickListener(pave);
			findViewById(R.id.car_8).setOnClickListener(pave);
			findViewById(R.id.car_9).setOnClickListener(pave);

			// Enter and Clear must reach both handlers: the keypad acts on the text first, then
			// the activity's onClick closes the keypad panel.
			View.OnClickListener dualListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pave.onClick(v);
					MainMenuActivity.this.onClick(v);
				}
			};
			findViewById(R.id.car_enter).setOnClickListener(dualListener);
			findViewById(R.id.car_clear).setOnClickListener(dualListener);

			findViewById(R.id.edit_char_name).setOnKeyListener(
					new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Only the key-down of Enter starts a search, so one press does not
							// search twice; that event is consumed, and other keys fall through to
							// normal handling.
							boolean handled = false;
							if ((event.getAction() == KeyEvent.ACTION_DOWN)
									&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
								doSearch();
								handled = true;
							}
							return handled;
						}
					});
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A NullPointerException from these refresh steps, such as one from a view missing in the
		// current layout, is ignored so that favorites loading and tracking below still run.
		try {
			displayRegion();
			MessageWebService.loadMessageNumber(
					(TextView) findViewById(R.id.menu_message_number), this);
			loadNewsGallery();
			loadCustomWebView();

		} catch (NullPointerException npe) {
			// ignored
		}
		if (isFavoriteIncluded) {
			list = (ListView) findViewById(R.id.list_fav);
			registerForContextMenu(list);
			list.setOnItemClickListener(this);
			fillData();
		}

		CLog.log("NAV", "Main menu");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY ,
				Wow.getActivityId(this));
	}

	@Override
	public void setLastMessageCount(Context context, String nb) {
		// Callback from MessageWebService; the stored count is what HelpActivity later reads to
		// show its unread badge.
		WowPrefsActivity.setLastMessageCount(context, nb);
	}

	protected void loadCustomWebView() {
		// The panel appears only when the option holds more than one character; the empty default,
		// or a one-character value, leaves it hidden.
		String leadBoltUrl = CLog.getOption("showCustomUrl", "");
		if (leadBoltUrl.length() > 1) {
			WebView custom = (WebView) findViewById(R.id.custom_webview);

			custom.setVisibility(View.VISIBLE);
			custom.getSettings().setJavaScriptEnabled(true);
			custom.setBackgroundColor(0x00000000); // transparent
			custom.loadUrl(leadBoltUrl);

			// When the web panel is shown it takes the place of the donate button, which is
			// removed.
			findViewById(R.id.help_donate).setVisibility(View.GONE);
		}
	}

	protected void loadNewsGallery() {
		final Gallery gallery = (Gallery) findViewById(R.id.mmosite_gallery);
		// The option value "1" hides the news gallery but keeps its space (INVISIBLE), and removes
		// the news bar and the guides and message buttons; any other value loads the news.
		if (CLog.getOption("disableMMO", "0").equals("1")) {
			gallery.setVisibility(View.INVISIBLE);
			findViewById(R.id.mmosite_bar).setVisibility(View.GONE);
			findViewById(R.id.menu_guides).setVisibility(View.GONE);
			findViewById(R.id.menu_message).setVisibility(View.GONE);
		} else {
			// Align to LEFT
			if (firstGalleryLoad) {
				boolean isOnTwoScreen = OrientationControl.isLandscape(this);
				alignGalleryLeft(gallery, isOnTwoScreen);
			}
			firstGalleryLoad = false;
			
			// A fresh adapter replaces the previous one on every resume, so the news is loaded
			// again each time the screen returns.
			final ItemAdapter<MmoNewsItem> mmoNewsAdapter = new ItemAdapter<MmoNewsItem>();
			mmoNewsAdapter.configure(this, NewsViewHolder.class,
					R.layout.cell_mmo_news);
			gallery.setAdapter(mmoNewsAdapter);

			MmoNewsWebservice.startAll(this, mmoNewsAdapter);

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View v,
						int position, long id) {
					MmoNewsItem item = mmoNewsAdapter.getItem(position);

					// The click is recorded with the item's link id before its URL is opened.
					EventTracker.sendAsync(
							EventTracker.Categories.LINK_CLICK,
							EventTracker.Sources.WOW_DROID_ARMORY,
							EventTracker.Targets.NEWS_MMOSITE,
							item.getLinkId());

					String url = item.getLinkUrl();
					Controller.gotoUrl(MainMenuActivity.this, url);
				}
			});
		}
	}

	/**
	 * don't know exactly why it "work", works quite well now
	 */
	protected void alignGalleryLeft(Gallery g, boolean isLandscapeOnTwoScreens) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) g.getLayoutParams();
		int cell_width = getResources().getDimensionPixelOffset(
				R.dimen.mmo_news_w);
		// In landscape only half of the screen width is used, so 960 px becomes 480.
		int screen_width = metrics.widthPixels
				/ (isLandscapeOnTwoScreens ? 2 : 1);

		// The margin moves left by the visible width minus one cell, plus 2 px: with leftMargin 0,
		// width 480 and cell 200 it becomes 0 - 280 + 2 = -278.
		int x = mlp.leftMargin - (screen_width - cell_width) + 2;

		mlp.setMargins(x, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	private void translateLabels() {
		((TextView) findViewById(R.id.menu_fav)).setText(WTr
				.getTranslationOf(this, "user.change.bookmarks"));
		((TextView) findViewById(R.id.menu_help)).setText(WTr
				.getTranslationOf(this, "armory.login.help"));

		if (isFavoriteIncluded && findViewById(R.id.header_title) != null) { // on 1 column layout only
			((TextView) findViewById(R.id.header_title)).setText(WTr
					.getTranslationOf(this, "user.change.bookmarks"));
			((TextView) findViewById(R.id.header_subtitle)).setText(String
					.format("(Region : %s)", Wow.getRegionFullname(this)));
		}
	}

	private void displayVersion() {
		// The label shows "-" when the package lookup fails.
		String v = "-";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo pinfo = manager.getPackageInfo(getPackageName(), 0);
			v = "v " + pinfo.versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.text_version)).setText(v);
	}

	private void displayRegion() {
		String v = String.format("Region:%s", Wow.getRegionFullname(this));
		((TextView) findViewById(R.id.text_region)).setText(v);
	}

	@Override
	protected void onStart() {
		// The reminders and the background profile refresh run on every start; a failure is logged
		// without stopping the activity.
		try {
			super.onStart();
			Wow.getLocale();
			ProfileUpdater.refreshPreferatesBackground(this);
			CheckVersionAndTrial.displayReminders(this);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pending task in the shared pool is cancelled whenever the screen is left, so that
		// work does not go on for a hidden menu.
		ThreadPool.getInstance().cancelAll();
	}

	public void fillData() {
		// The list is filled through the handler, so the adapter is set on the UI thread even when
		// fillData is called from elsewhere; errors are logged, not thrown.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					fillDataFromUiThread();
				} catch (Exception e) {
					CLog.e("FavoriteActivity::fillData", e);
				}
			}
		});
	}

	public void fillDataFromUiThread() {

		final FavoritesManager fm = FavoritesManager.getInstance();
		// Favorites are reloaded for the current region, and a new adapter replaces the old one.
		fm.loadRegion(this, Wow.getRegion());
		adapter = new FavProfileAdapter(this, fm.getCurrentFavorites()
				.getProfiles());
		list.setAdapter(adapter);
	}

	public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
		try {
			// The profile page URL is the base URL joined to the profile's relative URL; only
			// resource lookup failures are caught here.
			Favorites.Profile chr = (Favorites.Profile) adapter.getItem(pos);
			startActivity(Controller.getCharacterActivityIntent(this, chr
					.getBaseUrl() + chr.getUrl()));
		} catch (Resources.NotFoundException e) {
			CLog.e(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			new MenuInflater(this).inflate(R.menu.menu_search, menu);
			Wow.configureChangeLangMenu(this, menu);
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// If translation fails, the error is logged and false is returned, so the menu is not
			// shown.
			Wow.translateOptionMenu(menu);
			return super.onPrepareOptionsMenu(menu);
		} catch (Exception e) {
			CLog.e(e);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_help) {
				Wow.showHelpMessage(this);
			} else if (item.getItemId() == R.id.menu_options) {
				showOptionDialog();
			} else if (item.getItemId() != R.id.menu_lang) {
				item.setChecked(true);
				if (item.getOrder() == 0) {
					Wow.setLang("sys_lang");
					WTr.prepareTranslation(this);
					translateLabels();
				} else {
					String[] locales = getResources().getStringArray(
							R.array.locales);
					Wow.setLang(locales[item.getOrder() - 1]);
					WTr.prepareTranslation(this);
					translateLabels();
				}
			}
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	private void showOptionDialog() {
		Intent i = new Intent(this, WowPrefsActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.button_search) {
				doSearch();
			}
			if (v.getId() == R.id.menu_fav) {
				Intent intent = new Intent(this, FavoriteActivity.class);
				startActivity(intent);
			}

			// The messages and guides buttons both record a news link click, told apart by the
			// values 1 and 2.
			if (v.getId() == R.id.menu_message) {
				EventTracker.sendAsync(
						EventTracker.Categories.LINK_CLICK,
						EventTracker.Sources.WOW_DROID_ARMORY,
						EventTracker.Targets.NEWS_MMOSITE, 1L);
				Controller.gotoUrl(this,
						"http://m.mmosite.com/mobile/index.php?action=wownews");
			}

			if (v.getId() == R.id.menu_donjon) {
				Controller.startDonjonListActivity(this);
			}

			if (v.getId() == R.id.menu_guides) {
				EventTracker.sendAsync(
						EventTracker.Categories.LINK_CLICK,
						EventTracker.Sources.WOW_DROID_ARMORY,
						EventTracker.Targets.NEWS_MMOSITE, 2L);
				Controller.gotoUrl(this, "http://wow.mmosite.com/mobile/");
			}

			if (v.getId() == R.id.menu_help) {
				Wow.showHelpMessage(this);
			}

			if (v.getId() == R.id.menu_auction) {
				launchAuctionHouse();
			}
			if (v.getId() == R.id.help_donate) {
				Controller.startDonate(this);
			}
			if ((v.getId() == R.id.car_enter) || (v.getId() == R.id.car_clear)) {
				// collapse keyboard
				((Panel) findViewById(R.id.alt_character_panel)).setOpen(false,
						true);
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	protected void doSearch() {
		String searchString = ((TextView) findViewById(R.id.edit_char_name))
				.getText().toString();
		Controller.startSearchActivity(this, searchString);
	}

	private void launchAuctionHouse() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		/** Returns all apps that define the CATEGORY_LAUNCHER **/
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);

		/** Sorts the apps list in alphabetical order **/
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));

		// The scan keeps the last launcher activity whose package matches the target; found stays
		// -1 when none matches.
		int found = -1;
		for (int i = 0; i < appList.size(); i++) {
			if (appList.get(i).activityInfo.applicationInfo.packageName
					.equals("com.blizzard.wow")) {
				found = i;
			}
		}
		// When the package is absent, a store search through a market: URI is offered in a chooser
		// and tracked with the value 0.
		if (found < 0) {
			Uri marketUri = Uri
					.parse("market://search?q=pname:com.blizzard.wow");
			Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
			CLog.log("LINK", "Market to Blizzard AH");
			EventTracker.sendAsync(EventTracker.Categories.LINK_CLICK,
					EventTracker.Sources.WOW_DROID_ARMORY,
					EventTracker.Targets.BLIZZARD_AH_APP, 0L);
			startActivity(Intent.createChooser(intent, "Install Auction House..."));
		} else {
			// Otherwise the matched activity is started explicitly in its own task and tracked
			// with the value 1.
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			intent.setComponent(new ComponentName(
					appList.get(found).activityInfo.applicationInfo.packageName,
					appList.get(found).activityInfo.name));

			CLog.log("LINK", "Blizzard AH Launched");
			EventTracker.sendAsync(EventTracker.Categories.LINK_CLICK,
					EventTracker.Sources.WOW_DROID_ARMORY,
					EventTracker.Targets.BLIZZARD_AH_APP, 1L);
			startActivity(intent);
		}

	}

}
