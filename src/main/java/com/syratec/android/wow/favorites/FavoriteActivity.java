/*
 * Lists the favourite characters of the current region. A tap opens the character, or, when the
 * screen configures a widget, returns the chosen favourite's id instead; a context menu removes a
 * favourite. onResume binds the list and posts fillData, which reloads favourites through
 * FavoritesManager and sets a new FavProfileAdapter on the main thread. The options menu switches
 * the app language or opens preferences. PortraitLoader downloads portraits on background threads
 * into two maps and notifies the activity as observer, and update posts an adapter refresh to the
 * handler.
 */
package com.syratec.android.wow.favorites;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.CheckVersionAndTrial;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actsearch.ListAdapter;
import com.syratec.android.wow.favorites.Favorites.Profile;
import com.syratec.android.wow.widget.AbstractWidgetConfiguratorActivity;
import com.syratec.wow.metier.CharacterSearch;
import com.syratec.wow.metier.CharacterSearch.Character;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FavoriteActivity extends AbstractWidgetConfiguratorActivity implements AdapterView.OnItemClickListener,
		ListAdapter.IPortraitProvider, Observer
{
	private ListView list;

	private FavProfileAdapter adapter;
	/**
	 * The handler is created along with the activity on the main thread, so runnables posted to it
	 * run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The field initialiser registers this activity as the loader's observer.
	 */
	private PortraitLoader portraitLoader = new PortraitLoader(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Setup failures are only logged, so the screen still opens.
		try
		{
			CLog.init(this);
			super.onCreate(savedInstanceState);
			WTr.prepareTranslation(this);
			Wow.setContext(this);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (WowPrefsActivity.getHideNotificationBar(this))
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.favorite_activity);
			Wow.callGoogleAnalytics(this);

			localizeLabels();

			((TextView) findViewById(R.id.header_title)).setText(WTr.getTranslationOf(this, "user.change.bookmarks"));
			((TextView) findViewById(R.id.header_subtitle)).setText(String.format("(Region : %s)",
					Wow.getRegionFullname(this)));

		} catch (Exception e)
		{
			CLog.e("FavoriteActivity::onCreate", e);
		}
	}

	@Override
	protected void onStart()
	{
		try
		{

			super.onStart();

			Wow.getLocale();

			CheckVersionAndTrial.displayReminders(this);
		} catch (Exception e)
		{
			CLog.e("FavoriteActivity::onStart", e);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is looked up, wired and reloaded on every resume, so changes made while the
		// screen was away show up.
		list = (ListView) findViewById(R.id.list_fav);
		registerForContextMenu(list);
		list.setOnItemClickListener(this);
		fillData();

		CLog.log("NAV", "FavoriteActivity");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancels the pending jobs of the shared ThreadPool when the screen is left.
		ThreadPool.getInstance().cancelAll();
	}

	private void localizeLabels()
	{
		WTr.prepareTranslation(this);
		if (list != null)
		{
			list.invalidate();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Gestion du menu
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		try
		{
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_search, menu);
			Wow.configureChangeLangMenu(this, menu);
		} catch (Exception e)
		{
			CLog.e("FavoriteActivity::onCreateOptionsMenu", e);
		}

		return true;
	}
	
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	Wow.translateOptionMenu(menu);    	
		return super.onPrepareOptionsMenu(menu);
	}

 

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			if (item.getItemId() == R.id.menu_help)
			{
				Wow.showHelpMessage(this);
			} else if (item.getItemId() == R.id.menu_options)
			{
				showOptionDialog();
			} else if (item.getItemId() == R.id.menu_lang)
			{
				// rien d'autre à faire
			} else
			{
				// For language items, order 0 selects the system language and order n selects
				// locales[n-1]; for example, order 2 gives locales[1].
				item.setChecked(true);

				if (item.getOrder() == 0)
				{
					Wow.setLang("sys_lang");
					localizeLabels();
				} else
				{
					String[] locales = getResources().getStringArray(R.array.locales);
					Wow.setLang(locales[item.getOrder() - 1]);
					localizeLabels();
					list.refreshDrawableState();
				}
			}
		} catch (Exception e)
		{
			CLog.e("FavoriteActivity::onOptionsItemSelected", e);
		}
		return true;
	}

	private void showOptionDialog()
	{
		Intent i = new Intent(this, WowPrefsActivity.class);
		startActivity(i);
	}

	public void fillData()
	{
		// Posting defers the rebuild to the main thread, after the current event has finished.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					fillDataFromUiThread();
				} catch (Exception e)
				{
					CLog.e("FavoriteActivity::fillData", e);
				}
			}
		});
	}

	public void fillDataFromUiThread()
	{
		FavoritesManager fm = FavoritesManager.getInstance();
		// The current region's favourites must be loaded into the manager before
		// getCurrentFavorites is read.
		fm.loadRegion(this, Wow.getRegion());
		
		adapter = new FavProfileAdapter(this, fm.getCurrentFavorites().getProfiles());
		list.setAdapter(adapter);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Profile chr = (Profile) adapter.getItem(info.position);
			// Adds a single entry, and onContextItemSelected treats any selected context item as a
			// removal.
			menu.add(String.format(getResources().getString(R.string.menu_remove), chr.getName()));
		} catch (Exception e)
		{
			CLog.e(e);
		}
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		try
		{
			// removes the favorite from the current region, then reloads the list
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Profile chr = (Profile) adapter.getItem(info.position);
			FavoritesManager fm = FavoritesManager.getInstance();
			fm.getCurrentFavorites().removeProfile(chr.getUrl(), Wow.getRegion());
			// The removal is saved for the region before the reload, so the list rebuilt from the
			// manager reflects it.
			fm.saveRegion(this, Wow.getRegion());
			fillData();
		} catch (Exception e)
		{
			CLog.e(e);
		}
		return true;
	}

	public void onItemClick(AdapterView<?> adp, View view, int pos, long id)
	{
		try
		{
			Profile chr = (Profile) adapter.getItem(pos);

			if (isConfiguringWidget())
			{
				// This id comes from the adapter's getItemId, which builds a key from the profile
				// URL and region.
				finishConfiguration(id);
			} else
			{
				// The character page address is the profile's base URL followed by its URL.
				startActivity(Controller.getCharacterActivityIntent(this, chr.getBaseUrl() + chr.getUrl()));
			}
		} catch (Resources.NotFoundException e)
		{
			// Only missing-resource errors are caught here; any other exception propagates.
			CLog.e(e);
		}
	}

	@Override
	public Bitmap getPortraitOrAlt(Character key)
	{
		// Returns the full portrait when one is stored, otherwise the alt portrait, otherwise
		// null.
		return  portraitLoader.getPortraitOrAlt(key);
	}

	
	// ------------------------------------------------------------------------------------
	
	// charge les portraits en tâche de fond et prévient les observateurs
	private class PortraitLoader extends Observable
	{
		private boolean destroyed;

		private Map<Character, Bitmap> altPortrait = new HashMap<Character, Bitmap>();
		private Map<Character, Bitmap> fullPortrait = new HashMap<Character, Bitmap>();

		private boolean pause = false;

		public PortraitLoader(Observer observer)
		{
			addObserver(observer);
		}

		/**
		 * Starts four alt threads and four full-size threads. Thread k handles indices k, k+4, k+8
		 * and so on, so with 10 characters thread 1 handles 1, 5 and 9. Alt threads get a higher
		 * priority than full-size ones, and destroyed is reset so every thread may run.
		 */
		public void startLoading(CharacterSearch charList)
		{
			destroyed = false;
			int THREAD_NUM = 4;
			for (int start = 0; start < THREAD_NUM; start++)
			{
				Thread thread = new Thread(new DownloadThread(start, THREAD_NUM, charList, true));
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				thread.start();

				Thread fullThread = new Thread(new DownloadThread(start, THREAD_NUM, charList, false));
				fullThread.setPriority(Thread.NORM_PRIORITY - 2);
				fullThread.start();
			}
		}

		// --------------------------------------------------------------------------------------
		// GETTERS / SETTERS
		// --------------------------------------------------------------------------------------

		public Bitmap getPortraitOrAlt(Character key)
		{
			Bitmap b = getPortrait(key);
			if (b == null)
			{
				b = getAlt(key);
			}
			return b;
		}

		public boolean hasPortrait(Character key)
		{
			return getPortrait(key) != null;
		}

		private Bitmap getPortrait(Character key)
		{
			return fullPortrait.get(key);
		}

		private Bitmap getAlt(Character key)
		{
			return altPortrait.get(key);
		}

		/**
		 * An alt that arrives after the full portrait is dropped and triggers no refresh.
		 */
		public void putAlt(int position, Character key, Bitmap value)
		{
			if (!hasPortrait(key))
			{
				altPortrait.put(key, value);
				setChanged();
				notifyObservers(Integer.valueOf(position));
			}
		}

		public void putPortrait(int position, Character key, Bitmap value)
		{
			// A null download is stored too, and getPortraitOrAlt then falls back to the alt.
			fullPortrait.put(key, value);
			setChanged();
			notifyObservers(Integer.valueOf(position));
		}

		// --------------------------------------------------------------------------------------
		// THREADS
		// --------------------------------------------------------------------------------------

		private class DownloadThread implements Runnable
		{
			private int index;
			private int increment;
			private CharacterSearch list;
			private boolean alt;

			DownloadThread(int start, int increment, CharacterSearch list, boolean alt)
			{
				this.index = start;
				this.increment = increment;
				this.list = list;
				this.alt = alt;
			}

			public void run()
			{
				try
				{
					// The list size is re-read on each pass, and the loop stops once destroyed is
					// set or index passes the end.
					while (!destroyed && index < list.size())
					{

						while (pause)
						{
							// Polls with CUtil.delay(2) for as long as pause holds.
							CUtil.delay(2);
						}

						Character character = list.get(index);

						// Alt threads fetch every character, while full-size threads fetch only
						// levels above 9: level 9 is skipped, level 10 is fetched.
						if (alt || character.getLevel() > 9)
						{
							String url = character.getBaseUrl() + (alt ? character.getAltUrl() : character.getImageUrl());

							if (url != null)
							{
								Bitmap portrait = Network.getImage(FavoriteActivity.this, url);

								if (alt)
								{
									putAlt(index, character, portrait);
								} else
								{
									putPortrait(index, character, portrait);
								}
							}
						}
						index += increment;
					}


				} catch (Exception e)
				{
					// Any exception ends this thread's remaining indices; the other threads carry
					// on.
					CLog.e(e);
				}
			}

		}
	}


	// ------------------------------------------------------------------------------------
	
	@Override
	public final void update(Observable model, final Object data)
	{
		// Observers are notified on the download thread, so posting moves the refresh onto the
		// main thread.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				updateGui(model, data);
			}
		});
	}

	protected void updateGui(Observable observable, Object data)
	{
		// The changed position is ignored, and all visible rows are redrawn.
		adapter.notifyDataSetChanged();
	}
}
