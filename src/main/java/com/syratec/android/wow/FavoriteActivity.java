/*
 * Lists the bookmarked characters and guilds stored in the DBHelper database, rebuilding the list
 * each time the screen resumes. The ids list runs parallel to the adapter, mapping each row
 * position to its database id for clicks and for the remove entry in the context menu. A click
 * opens the character or guild screen, or, while a widget is being configured, finishes the
 * configuration with a character's id. The options menu also switches the interface language.
 */
package com.syratec.android.wow;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syratec.android.common.ads.Ad;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.CharacterList;
import com.syratec.android.wow.data.ICharacterListListener;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.android.wow.db.DBHelper;
import com.syratec.android.wow.widget.AbstractWidgetConfiguratorActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends AbstractWidgetConfiguratorActivity implements AdapterView.OnItemClickListener {

	/**
	 * Replaced with a new instance on every rebuild.
	 */
	private CharacterList adapter;

	private ListView list;

	private Handler mHandler = new Handler();

	/**
	 * Index i holds the database id of adapter row i; both are rebuilt together in
	 * fillDataFromUiThread.
	 */
	private List<Long> ids;

	private CharListListener charListListener = new CharListListener();

	public void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			WTr.prepareTranslation(this);
			Wow.setContext(this);
			setTitle(WTr.getTranslationOf(this, "user.change.bookmarks"));
			if (WowPrefsActivity.getHideNotificationBar(this)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.favorite_activity);
			localizeLabels();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	protected void onStart() {
		try {
			super.onStart();
			Wow.getLang();
			CheckVersionAndTrial.displayReminders(this);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!WowPrefsActivity.getValidDonate(this)) {
			// The big ad is shown only when no valid donation is stored.
			Ad.showBigMobClix(this, R.id.big_mobclix);
		}

		// The list is found here rather than in onCreate, so it is still null when onCreate calls
		// localizeLabels, which is why that method checks for null.
		list = (ListView) findViewById(R.id.list_fav);
		registerForContextMenu(list);
		list.setOnItemClickListener(this);

		fillData();
		CLog.log("NAV", "Favorite screen");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThreadPool.getInstance().cancelAll();
	}

	private void localizeLabels() {
		WTr.prepareTranslation(this);
		if (list != null) {
			list.invalidate();
		}
	}

	// ////////////////
	// MENU
	// ////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			MenuInflater mi = new MenuInflater(this);
			mi.inflate(R.menu.menu_search, menu);
			Wow.configureChangeLangMenu(this, menu);
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Wow.translateOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_help) {
				Wow.showHelpMessage(this);
			} else if (item.getItemId() == R.id.menu_options) {
				showOptionDialog();
			} else if (item.getItemId() == R.id.menu_lang) {
				return true;
			} else {
				// Remaining items are language choices: order 0 selects the system language and
				// order n selects locales[n - 1]; for example, order 2 gives locales[1].
				item.setChecked(true);
				if (item.getOrder() == 0) {
					Wow.setLang("sys_lang");
					localizeLabels();
				} else {
					String[] locales = getResources().getStringArray(R.array.locales);
					Wow.setLang(locales[item.getOrder() - 1]);
					localizeLabels();
					list.refreshDrawableState();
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

	/**
	 * Posts the rebuild so it runs on the UI thread after the current callback, both on resume and
	 * after a removal.
	 */
	public void fillData() {
		mHandler.post(new Runnable() {

			public void run() {
				try {
					fillDataFromUiThread();
				} catch (Exception e) {
					CLog.e(e);
				}
			}
		});
	}

	public void fillDataFromUiThread() {
		adapter = new CharacterList();
		adapter.showName = true;
		adapter.setContext(this);
		adapter.setListener(charListListener);

		list.setAdapter(adapter);

		// Each row adds its character and its database id in the same iteration, which keeps
		// adapter and ids aligned; cursor and database are closed afterwards.
		DBHelper db = new DBHelper(this);
		Cursor cursor = db.getAllRows();
		ids = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			SmallCharacter perso = db.getItem(cursor);
			adapter.add(perso);

			long id = db.getPreferateId(perso);
			ids.add(id);
		}
		cursor.close();

		db.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			AdapterView.AdapterContextMenuInfo info;
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row's adapter id is used as the index into ids to find the record whose name
			// titles the menu item.
			long id = ids.get((int) info.id);
			SmallCharacter chr = DBHelper.load(this, id);
			// This is the only item added, so any context selection means removal.
			menu.add(String.format(getResources().getString(R.string.menu_remove), chr.getName()));
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long id = ids.get((int) info.id);
			// Deletes the record, then rebuilds the list and ids from the database.
			DBHelper.remove(this, id);
			fillData();
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		try {
			// The clicked position indexes ids, and the record is reloaded from the database.
			long longValue = ids.get(pos);
			SmallCharacter chr = DBHelper.load(this, longValue);
			// In widget configuration mode a guild click does nothing; only a character finishes
			// configuration with its database id.
			if (isConfiguringWidget()) {
				if (!chr.isGuild()) {
					finishConfiguration(longValue);
					return;
				}
			} else {
				if (chr.isGuild()) {
					Wow.startGuildActivity(this, chr);
				} else {
					Wow.startCharacterActivity(this, chr);
				}
			}
		} catch (Resources.NotFoundException e) {
			CLog.e(e);
		}
	}

	/**
	 * Posts each change to mHandler so the adapter is changed only on the UI thread.
	 */
	class CharListListener implements ICharacterListListener {

		@Override
		public void addData(final SmallCharacter newChar) {
			mHandler.post(new Runnable() {
				public void run() {
					adapter.addFromUI(newChar);
				}
			});
		}

		@Override
		public void changeData(SmallCharacter perso) {
			mHandler.post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

}
