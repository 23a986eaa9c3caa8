/*
 * Shows the results of an item search. onCreate builds both search URLs from the intent extras,
 * attaches the ItemList adapter and starts a LoadTask. The task streams the XML through the cache
 * into an ItemListSaxHandler and then loads the icons. Each added item or loaded icon is published
 * to the UI thread, where the adapter refreshes and the title shows the running count. When the
 * task ends, the final count sets the title and the spinner stops. Tapping a row cancels loading
 * and opens an ItemTooltipDialog for that item's id, and onDestroy cancels loading too.
 */
package com.syratec.android.wow.itemlist;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.net.CacheHelper;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ItemListActivity extends Activity implements
		OnItemClickListener {

	public static final String EXTRA_SEARCH_CHAR = "extra_char";
	public static final String EXTRA_SEARCH_ITEM = "extra_item";

	private ItemList myCharList = new ItemList();
	private String charUrl;
	private String itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			Wow.setContext(this);
			// Window features must be requested before setContentView, so this step comes first.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setProgressBarIndeterminateVisibility(false);
			
			if(WowPrefsActivity.getHideNotificationBar(this)){   
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			setContentView(R.layout.item_list);

			myCharList.setContext(this);
			ListView listView = (ListView) findViewById(R.id.list_char);
			listView.setOnItemClickListener(this);
			listView.setAdapter(myCharList);
			// load the URL in background
			this.charUrl = getIntent().getStringExtra(EXTRA_SEARCH_CHAR);
			this.itemId = getIntent().getStringExtra(EXTRA_SEARCH_ITEM);
			final String url = Wow.computeItemSearchUrl(this.charUrl,this.itemId);
			final String url2 = Wow.computeAltItemSearchUrl(this.charUrl,this.itemId);
			String title = WTr.getTranslationOf(this, "loading");
			title = String.format(title, WTr.getTranslationOf(this, "armory.tabs.items"));
			this.setTitle(title);
			loadTask = new LoadTask();
			// The loader is attached before execute so that items added during parsing already
			// publish updates.
			myCharList.setLoader(loadTask);
			CLog.i("ItemList : loading url=" + url);
			// Both URLs go to CacheHelper.getStream as the primary and alternate source.
			loadTask.execute(url, url2);
		} catch (Resources.NotFoundException nfe) {
			CLog.e(nfe);
		}

	}

	LoadTask loadTask = null;

	protected void onDestroy() {
		try {
			if (loadTask != null) {
				loadTask.cancel();
			}
			setProgressBarIndeterminateVisibility(false);
			super.onDestroy();
		} catch (Exception sqle) {
			CLog.e(sqle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_list, menu);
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
			}
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		try {
			// Loading stops before the dialog opens, and the items parsed so far stay in the list.
			if (loadTask != null) {
				loadTask.cancel();
			}
			Item chr = myCharList.getItem(position);
			final ItemTooltipDialog dialog = new ItemTooltipDialog(this, chr
					.getId());
			dialog.show();

		} catch (Exception e) {
			CLog.e(e);
		}

	}

	/**
	 * The progress values are ItemList references: null switches the view to the no-network
	 * adapter, and a non-null list triggers a refresh.
	 */
	public class LoadTask extends AsyncTask<String, ItemList, Integer> {

		ItemListSaxHandler reader;

		@Override
		protected Integer doInBackground(String... params) {
			final String url = params[0];
			final String altUrl = params[1];
			int nLoaded = 0;
			try {
				final InputStream is;
				try {
					is = CacheHelper.getStream(ItemListActivity.this,url,altUrl,true,8L);
					// getClass throws NullPointerException on a null stream, so a missing stream
					// takes the same no-network path as a failed one.
					is.getClass();
				} catch (Exception e) {
					// no stream available: switch to the "no network" adapter
					CLog.w(e);
					publishProgress((ItemList) null);
					return new Integer(0);
				}
				// Create a new saxhandler to load the xml file
				reader = new ItemListSaxHandler();
				reader
						.setItemList(ItemListActivity.this.myCharList);
				final SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setValidating(false);
				final SAXParser sp = spf.newSAXParser();
				try {
					// Parsing runs synchronously on this thread, and the handler calls
					// ItemList.add for each finished item element.
					sp.parse(is, reader);
				} finally {
					try {
						is.close();
					} catch (Exception ce) {
						CLog.w(ce);
					}
				}
				// Load the icons of the parsed items
				ItemListActivity.this.myCharList.loadIcons(ItemListActivity.this);
				nLoaded = myCharList.getLoadedCount();
			} catch (Exception e) {
				final String msg = e.getMessage() == null ? "" : e.getMessage();
				// A cancelled handler throws a SAXException with the message Cancel. That case
				// returns 0 without touching the cache or logging.
				if (msg.equals(ItemListSaxHandler.CANCEL)) {
					return new Integer(0);
				}
				CacheHelper.invalidateCache(ItemListActivity.this,url);
				// For XML syntax errors, the first 500 characters of the last cached file are
				// logged to show what was parsed.
				if(msg.contains("not well-formed")){
					final String cached = CacheHelper.readLastCachedFileUsed();
					CLog.e(e.getMessage()+"\n"+cached.substring(0, Math.min(500, cached.length())), e);
				} else {
					CLog.e(msg, e);
				}
				return new Integer(0);
			}
			return new Integer(nLoaded);
		}

		/**
		 * Sets the handler's flag so the next start tag aborts the parse, then cancels the
		 * AsyncTask with interruption. A cancelled AsyncTask skips onPostExecute.
		 */
		public void cancel() {
			if (this.reader != null) {
				reader.cancel();
			}
			this.cancel(true);
		}

		/**
		 * A public wrapper, because publishProgress is protected and ItemList needs to post
		 * updates from the loading thread.
		 */
		public void notifyListChanged(ItemList list) {
			this.publishProgress(list);
		}

		@Override
		protected void onProgressUpdate(ItemList... progress) {
			try {
				final ItemList list = progress[0];
				if (list == null) {
					ListView listView = (ListView) ItemListActivity.this
							.findViewById(R.id.list_char);

					listView.setAdapter(myCharList.getNonetworkAdapter());
				} else {
					list.notifyDataSetChanged();
					// showZero is false here, so an intermediate count of zero does not replace
					// the loading title.
					showNumberFound(list.getCount(), false);
				}
			} catch (final Exception e) {
				CLog.e(e);
			}
		}

		/** Shows the progress indicator in the UI thread before loading starts. */
		protected void onPreExecute() {
			ItemListActivity.this.setProgressBarIndeterminateVisibility(true);
		}

		/** The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground() */
		protected void onPostExecute(Integer result) {
			try {
				showNumberFound(result, true);
				ItemListActivity.this.setProgressBarIndeterminateVisibility(false);
			} catch (final Exception e) {
				CLog.e(e);
			}
		}

		/**
		 * Builds the title from the count. For example, 1 gives the one-result text followed by
		 * the items label, and 5 gives "5", the results-for text and the items label. A zero count
		 * with showZero false leaves the title unchanged.
		 */
		private void showNumberFound(Integer result, boolean showZero) {
			final int nLoaded = result.intValue();
			if (nLoaded == 0 && showZero) {
				final String error_message = WTr.getTranslationOf(
						ItemListActivity.this,
						"noresultsfound"
						);
				ItemListActivity.this.setTitle(error_message);
			} else if (nLoaded == 1) {
				final String error_message = WTr.getTranslationOf(
						ItemListActivity.this,
						"armory.search.oneResult")+" "+WTr.getTranslationOf(ItemListActivity.this, "armory.tabs.items");
				ItemListActivity.this.setTitle(error_message);
			} else if (nLoaded > 1) {
				final String message = result
						+ " "
						+ WTr.getTranslationOf(ItemListActivity.this,
								"armory.search.resultsFor") + " "
						+ WTr.getTranslationOf(ItemListActivity.this, "armory.tabs.items");
				ItemListActivity.this.setTitle(message);
			}
		}
	}

}
