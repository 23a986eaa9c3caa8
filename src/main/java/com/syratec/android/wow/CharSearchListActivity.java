/*
 * Runs a character search: the user picks a region and realm, types a name, and the matching
 * characters are downloaded, parsed into myCharList and shown in the list, with the count in the
 * title. Choosing a region starts a realm-list download that refills the realm spinner, and
 * choosing a realm stores it through Wow. Download results arrive through DownloadUIThreadListener
 * callbacks, while list additions from the parser are posted through handler so the adapter
 * changes on the UI thread. A name that Wow.isCheckCode accepts is stored as a donation code and
 * closes the activity instead of searching.
 */
package com.syratec.android.wow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.layout.TransparentRelativePanel;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.data.CharacterList;
import com.syratec.android.wow.data.CharacterListSaxHandler;
import com.syratec.android.wow.data.ICharacterListListener;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.widget.AbstractWidgetConfiguratorActivity;

import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Comparator;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class CharSearchListActivity extends AbstractWidgetConfiguratorActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView listView;
	/**
	 * Display form of the query (first letter upper case, rest lower case), used only in titles.
	 */
	String searchName;
	protected CharacterList myCharList = new CharacterList();
	ArrayAdapter<CharSequence> regionAdapter;
	ArrayAdapter<CharSequence> realmAdapter;
	Spinner spinnerRegion;
	Spinner spinnerRealm;
	/**
	 * The name exactly as typed; this is the value URL-encoded into the search request.
	 */
	String realSearchName;
	EditText editName;
	TransparentRelativePanel paveNumerique;
	/**
	 * Appended to the search URL; empty unless something else sets it.
	 */
	String extraSearchParams = "";
	protected boolean isGuildList = false;
	private CharListListener charListListener = new CharListListener();
	private Handler handler;
	/**
	 * Set on every resume so that the next completed realm download reselects the stored realm
	 * once.
	 */
	private boolean firstRealmLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this);
			// Created on the UI thread, so runnables posted to it by CharListListener run there.
			handler = new Handler();
			super.onCreate(savedInstanceState);
			Wow.setContext(this);
			// Window features must be requested before setContentView, so this comes before the
			// layout is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setProgressBarIndeterminateVisibility(false);
			if (WowPrefsActivity.getHideNotificationBar(this)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.activity_char_search_list);
			myCharList.setContext(this);
			listView = (ListView) findViewById(R.id.list_char);
			listView.setOnItemClickListener(this);
			spinnerRegion = (Spinner) findViewById(R.id.spinner_region);
			spinnerRealm = (Spinner) findViewById(R.id.spinner_realm);
			editName = (EditText) findViewById(R.id.edit_char_name);
			paveNumerique = (TransparentRelativePanel) findViewById(R.id.char_panel);

			// Show / hide panel.
			final Button toggle = (Button) findViewById(R.id.button_tab_toggle);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editName.clearComposingText();

					// Each press flips the panel between visible and invisible and shows the arrow
					// for the opposite action.
					boolean seen = paveNumerique.getVisibility() == View.VISIBLE;
					paveNumerique.setVisibility(seen ? View.INVISIBLE : View.VISIBLE);
					toggle.setText(seen ? "<" : ">");
				};

			});

			// Pavé numérique
			PaveNumerique pave = new PaveNumerique(editName);
			// One PaveNumerique bound to editName serves every key, including enter and clear.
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
			findViewById(R.id.car_enter).setOnClickListener(pave);
			findViewById(R.id.car_clear).setOnClickListener(pave);

			pave.setAltView(findViewById(R.id.car_alt_text));
			pave.setCharView(findViewById(R.id.car_alt_char));

			// Sets the stored region before attaching its listener; the listener's callbacks then
			// save the region and load realms.
			configureRegionAdapter();

			Button searchButton = (Button) findViewById(R.id.button_search);
			searchButton.setOnClickListener(this);
		} catch (Resources.NotFoundException e) {
			CLog.e(e);
		}
	}

	/**
	 * The download is started first; the title then shows the "loading" text until a count
	 * replaces it.
	 */
	protected void prepareUrlLoading() {
		loadCharList();

		showTitle(WTr.getTranslationOf(this, "loading"), true);
		CLog.i("CharList : loading");
	}

	/**
	 * title is used as a format pattern with searchName as its argument, so a translation
	 * containing %s gets the name inserted.
	 */
	private void showTitle(String title, boolean loading) {
		setTitle(String.format(title, searchName));
		setProgressBarIndeterminateVisibility(loading);
	}

	/**
	 * Clears the previous results and reattaches myCharList as the adapter, which is needed
	 * because an error or message may have replaced it.
	 */
	protected void loadCharList() {
		myCharList.clear();
		myCharList.notifyDataSetChanged();
		myCharList.setListener(charListListener);

		listView.setAdapter(myCharList);
		setProgressBarIndeterminateVisibility(true);
		// The proxy test chooses between the direct search URL with a fake user agent and the
		// alternate URL without one.
		if (!TestNetwork.mustUseProxy(this)) {
			String url = Wow.computeSearchUrl(URLEncoder.encode(realSearchName), extraSearchParams);
			CLog.d(url);
			Downloader.getCachedWithFakeAgent(this, url, 86400, new DownloadUIThreadListener(
					new CharListDownloadListener()));
		} else {
			String url = Wow.computeSearchUrlAlt(URLEncoder.encode(realSearchName), extraSearchParams);
			CLog.d(url);
			Downloader.getCachedNoFakeAgent(this, url, 86400, new DownloadUIThreadListener(
					new CharListDownloadListener()));
		}
	}

	public void onClick(View v) {
		try {
			// The region is saved on every click, before the view id is checked.
			Wow.setRegion(this, spinnerRegion.getSelectedItemPosition());
			if (v.getId() == R.id.button_search) {
				String name = editName.getText().toString();
				// Names shorter than two characters are ignored without any message.
				if (name.length() >= 2) {
					if (Wow.isCheckCode(name)) {
						// Register donation then close
						WowPrefsActivity.setDonate(this, name);
						Toast.makeText(this, "Thank you for your support !", Toast.LENGTH_LONG).show();
						finish();
					} else {
						realSearchName = name;
						// Example: "tHRALL" becomes "thrall", then "Thrall".
						searchName = realSearchName.toLowerCase();
						if (searchName != null && searchName.length() > 0) {
							searchName = new StringBuffer().append(searchName.toUpperCase().charAt(0)).append(
									searchName.substring(1)).toString();
						}

						// Hides soft keyboard.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden so that the results list is not covered.
						imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);

						prepareUrlLoading();
					}
				}
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	protected void onPause() {
		try {
			// Cancels every pending download in the shared pool, both realm and search, so no
			// callback can update this screen while it is paused.
			ThreadPool.getInstance().cancelAll();
			setProgressBarIndeterminateVisibility(false);
			super.onPause();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			Wow.getLang();
			// Resetting the flag makes the next realm download restore the stored realm.
			firstRealmLoad = true;
			myCharList.notifyDataSetChanged();
		} catch (Exception e) {
			CLog.e(e);
		}
		CLog.log("NAV", "Search character activity");
	}

	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			MenuInflater mi = new MenuInflater(this);
			mi.inflate(R.menu.menu_list, menu);
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_help) {
				Wow.showHelpMessage(this);
			} else if (item.getItemId() == R.id.menu_options) {
				showOptionDialog();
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

	/**
	 * Swaps in a one-message adapter; loadCharList swaps myCharList back on the next search.
	 */
	private void showAdapterMessage(String msg) {
		listView.setAdapter(myCharList.getMessageAdapter(msg));
		myCharList.notifyDataSetChanged();
	}

	/**
	 * Shows the same "unavailable" text in three places: the list, the title and an alert.
	 */
	private void showNetworkError() {
		showAdapterMessage(WTr.getTranslationOf(this, "armory.labels.error.unavailable"));
		showTitle(WTr.getTranslationOf(this, "armory.labels.error.unavailable"), false);
		showTranslatedAlertDialog("armory.labels.error.unavailable");
	}

	private void showServerError() {
		showAdapterMessage(WTr.getTranslationOf(this, "armory.labels.errormessage"));
		showTitle(WTr.getTranslationOf(this, "armory.labels.errormessage"), false);
		showTranslatedAlertDialog("armory.labels.errormessage");
	}

	/**
	 * Example: result 3 gives "3 <resultsFor> Name" and 1 uses the one-result text; 0 with
	 * showZero false, or a negative value, returns early and leaves the title as it was.
	 */
	private void showNumberFound(Integer result, boolean showZero) {
		String title = null;
		if (result == 0 && showZero) {
			// No result.
			title = WTr.getTranslationOf(this, "noresultsfound") + " : " + searchName;
		} else if (result == 1) {
			title = WTr.getTranslationOf(this, "armory.search.oneResult") + searchName;
		} else if (result > 1) {
			title = result + " " + WTr.getTranslationOf(this, "armory.search.resultsFor") + " " + searchName;
		} else {
			return;
		}
		setTitle(title);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			SmallCharacter chr;
			try {
				chr = myCharList.getItem(position);
			} catch (IndexOutOfBoundsException e) {
				return;
			}

			openCharOrGuild(chr);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Protected, so a subclass can change what a clicked row opens.
	 */
	protected void openCharOrGuild(SmallCharacter chr) {
		Wow.startCharacterActivity(this, chr);
	}

	private void showTranslatedAlertDialog(String msgKey) {
		showAlertDialog(WTr.getTranslationOf(this, msgKey));
	}

	/**
	 * Shows the given text as the message; callers pass text that is already translated.
	 */
	private void showAlertDialog(String msgKey) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(msgKey);
			b.setTitle(android.R.string.dialog_alert_title);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.create().show();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Receives parser updates and posts each one to handler, so myCharList is changed only on the
	 * UI thread.
	 */
	class CharListListener implements ICharacterListListener {

		@Override
		public void addData(final SmallCharacter newChar) {
			handler.post(new Runnable() {
				public void run() {
					myCharList.addFromUI(newChar);
					// showZero is false, so the running count never shows "no results" while
					// entries are still arriving.
					showNumberFound(myCharList.getCount(), false);
				}
			});
		}

		@Override
		public void changeData(SmallCharacter perso) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					myCharList.notifyDataSetChanged();
				}
			});

		}
	}

	class CharListDownloadListener implements DownloadUIThreadListener.IUIThreadDownloadListener {

		public void downloadComplete(InputStream content, DownloadStat infos) {
			// The SAX handler fills myCharList, which reports each new entry to charListListener.
			CharacterListSaxHandler reader = new CharacterListSaxHandler();
			reader.setList(myCharList);
			try {
				Wow.parseSaxDocument(content, reader);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void postDownloadComplete(DownloadStat infos) {
			setProgressBarIndeterminateVisibility(false);
			// showZero is true here, so a finished search with no matches shows the no-results
			// title.
			showNumberFound(myCharList.getCount(), true);
		}

		public void downloadFailed(Exception cause, DownloadStat infos) {
			// Host-lookup and network failures are reported as "unavailable"; any other cause is
			// logged and reported as a server error.
			if (cause instanceof UnknownHostException || cause instanceof NetworkException) {
				showNetworkError();
			} else {
				CLog.e(cause);
				showServerError();
			}
		}
	}

	private class RegionSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapter, View view, int pos, long itemId) {
			// The region is saved before loadRealmList, so the realm URLs are computed for the new
			// region.
			Wow.setRegion(CharSearchListActivity.this, pos);

			loadRealmList();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class RealmSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
			// Stores the selected realm name; the first entry is the blank one added by
			// getAdapterFrom.
			Wow.setRealm(CharSearchListActivity.this, (String) adapter.getItemAtPosition(pos));
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class RealmDownloadListener implements DownloadUIThreadListener.IUIThreadDownloadListener {

		public void downloadComplete(InputStream content, DownloadStat infos) {
			try {
				// Parsing builds the new adapter here; postDownloadComplete then installs it on
				// the spinner.
				realmAdapter = getAdapterFrom(content);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void postDownloadComplete(DownloadStat infos) {
			spinnerRealm.setAdapter(realmAdapter);
			// A new listener is attached to the spinner after each load.
			spinnerRealm.setOnItemSelectedListener(new RealmSelectedListener());
			setProgressBarIndeterminateVisibility(false);
			if (firstRealmLoad) {
				selectOldRealm();
			}
		}

		/**
		 * The spinner keeps its "loading" placeholder, and a toast reports the failure.
		 */
		public void downloadFailed(Exception cause, DownloadStat infos) {
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(CharSearchListActivity.this,
					WTr.getTranslationOf(CharSearchListActivity.this, "armory.labels.error.unavailable"), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void configureRegionAdapter() {
		// Fill region spinner.
		regionAdapter = ArrayAdapter.createFromResource(this, R.array.regions, android.R.layout.simple_spinner_item);
		regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRegion.setAdapter(regionAdapter);
		spinnerRegion.setSelection(Wow.getRegion());
		spinnerRegion.setOnItemSelectedListener(new RegionSelectedListener());
	}

	private void loadRealmList() {
		// A one-item placeholder adapter stays on screen until the download finishes.
		realmAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		realmAdapter.add(WTr.getTranslationOf(this, "loading"));
		spinnerRealm.setAdapter(realmAdapter);
		setProgressBarIndeterminateVisibility(true);
		if (TestNetwork.mustUseProxy(this)) {
			Downloader.getCachedNoFakeAgent(this, Wow.computeAltRealmListUrl(), 86400, new DownloadUIThreadListener(
					new RealmDownloadListener()));
		} else {
			Downloader.getCachedWithFakeAgent(this, Wow.computeRealmListUrl(), 86400, new DownloadUIThreadListener(
					new RealmDownloadListener()));
		}
	}

	/**
	 * The local realmAdapter hides the field of the same name; the caller assigns the returned
	 * adapter to the field.
	 */
	private ArrayAdapter<CharSequence> getAdapterFrom(InputStream stream) throws SAXException, NetworkException {
		ArrayAdapter<CharSequence> realmAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);

		RealmListHandler reader = new RealmListHandler(realmAdapter);
		// The blank entry is added before parsing and stays first after sorting, because ""
		// compares less than any other string. Example: "", "Zul", "Alpha" sorts to "", "Alpha",
		// "Zul". The comparison is case-sensitive.
		realmAdapter.add("");
		boolean realmsLoaded = Wow.parseSaxDocument(stream, reader);
		realmAdapter.sort(new Comparator<CharSequence>() {
			@Override
			public int compare(CharSequence o1, CharSequence o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});

		// Realm list could not be parsed.
		if (!realmsLoaded) {
			// Thrown after sorting when the parser reports failure, so a failed parse never
			// returns a realm list.
			throw new RuntimeException();
		}

		realmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return realmAdapter;
	}

	private void selectOldRealm() {
		// Cleared first, so realm reloads after later region changes keep the user's new choice.
		firstRealmLoad = false;
		String old = Wow.getRealm();
		int position = realmAdapter.getPosition(old);
		spinnerRealm.setSelection(position);
	}

	/**
	 * SAX handler that adds the name attribute of each realm element to the adapter, in document
	 * order.
	 */
	private static class RealmListHandler extends HandlerBase {

		ArrayAdapter<CharSequence> realmAdapter;

		public RealmListHandler(ArrayAdapter<CharSequence> realmAdapter) {
			this.realmAdapter = realmAdapter;
		}

		public void startElement(String name, AttributeList attributes) throws SAXException {
			if (name.equals("realm")) {
				String rName = attributes.getValue("name");
				realmAdapter.add(rName);
			}
		}
	}
}
