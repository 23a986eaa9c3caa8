/*
 * Shows a guild's member list together with its tabard, name, realm and a favorite toggle.
 * onCreate reads the guild extras from the launching intent and calls prepareUrlLoading, which
 * clears the list and starts a cached download. GuildListDownloadListener parses the response with
 * GuildListSaxHandler, giving it myCharList to fill and this activity as tabard listener. Members
 * arrive through CharListListener, whose callbacks post to the UI handler so the adapter changes
 * only on the main thread, while the status line tracks the running count. Changing language
 * reloads the same guild, and pausing cancels every pooled download.
 */
package com.syratec.android.wow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syratec.android.common.download.AbstractDownloadBitmapListener;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.DownloadUIThreadListener.IUIThreadDownloadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.data.CharacterList;
import com.syratec.android.wow.data.GuildListSaxHandler;
import com.syratec.android.wow.data.ICharacterListListener;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.android.wow.db.DBHelper;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.widget.AbstractWidgetConfiguratorActivity;

import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * Guild member list
 */
public class GuildViewActivity extends AbstractWidgetConfiguratorActivity implements OnItemClickListener, OnClickListener {	
	/**
	 * Intent extra keys read in onCreate; the name and realm also key the favorite record.
	 */
	public static final String EXTRA_GUILD_NAME = "extra_name";
	public static final String EXTRA_GUILD_REALM = "extra_realm";
	public static final String EXTRA_GUILD_URL = "extra_url";
	public static final String EXTRA_GUILD_FACTION = "extra_faction";
	/**
	 * Guild info
	 */
	String guildName;
	String guildFaction;
	String guildRealm;
	/**
	 * Region prefix string, used only in the navigation log; favorites use the numeric region from
	 * Wow.getRegion instead.
	 */
	String guildRegion;
	/**
	 * Raw guild URL from the intent; it is the input to both computed download URLs and is also
	 * saved with a favorite.
	 */
	private String guildUrl;
	
	
	/**
	 * Current title
	 */
	TextView loading;
	
	ListView listView;
	/**
	 * UI thread
	 */
	private Handler handler;
	
	/**
	 * Character list
	 */
	protected CharacterList myCharList;
	
	/**
	 * Registered on the list at each load so that added entries reach the adapter through the UI
	 * handler.
	 */
	private CharListListener charListListener = new CharListListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        try {
        	// The Handler is created here on the main thread, so the Runnables posted to it run on
        	// the UI thread.
        	CLog.init(this);
        	handler = new Handler();
		    super.onCreate(savedInstanceState); 
		
			// A window feature must be requested before setContentView, which is why this comes
			// before the layout.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (WowPrefsActivity.getHideNotificationBar(this)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			Wow.setContext(this);
			
			setContentView(R.layout.guild_view);	        
			Wow.setAds(this, false);
		    loading = (TextView) findViewById(R.id.guild_title);	 
		    
		    guildUrl = getIntent().getStringExtra(EXTRA_GUILD_URL);
		    guildName = getIntent().getStringExtra(EXTRA_GUILD_NAME);
		    guildRealm = getIntent().getStringExtra(EXTRA_GUILD_REALM);
		    guildFaction = getIntent().getStringExtra(EXTRA_GUILD_FACTION);
		    // The region comes from the current app setting, not from an intent extra.
		    guildRegion = Wow.getRegionPrefixString(this);
		    
		    TextView gname = (TextView) findViewById(R.id.guild_name);
		    gname.setText(guildName);
		    gname = (TextView) findViewById(R.id.guild_realm);		    
		    gname.setText(guildRealm);		    		    				
		    
			myCharList = new CharacterList();
			myCharList.setContext(this);
			listView = (ListView) findViewById(R.id.list_char);
			// Item clicks go to onItemClick, which opens the tapped member.
			listView.setAdapter(myCharList);			
			listView.setOnItemClickListener(this);
			
			setFavoriteToggle();
			
			// Any exception during setup is logged, and the activity stays open even if it is only
			// partly built.
			prepareUrlLoading(guildUrl);
        } catch (Exception e) {
        	CLog.e(e);
        }
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CLog.log("NAV","Guild view :" + guildUrl + "+region="+guildRegion);			
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Cancels every task in the shared pool, not only this screen's; nothing in onResume
		// starts the load again.
		ThreadPool.getInstance().cancelAll();
	}
	
	
	
	/**
	 * Prepare downloading of URL
	 */
	protected void prepareUrlLoading(String guildUrl) {
		// Two URLs are derived from the same guild URL; the proxy test below decides which one is
		// fetched.
		String url = Wow.computeGuildUrl(guildUrl);
		String altUrl = Wow.computeGuildUrlAlt(guildUrl);
		
		
		// clean list
		myCharList.clear();
		// The adapter is reattached because an error message may have replaced it with a message
		// adapter.
		listView.setAdapter(myCharList);
		myCharList.notifyDataSetChanged();		
		myCharList.setListener(charListListener);
		String title = WTr.getTranslationOf(this, "loading");
		// The translated loading text is a format string whose placeholder is filled with the
		// guild URL.
		title = String.format(title,guildUrl);
		setLoadingInfo(title);

		CLog.i("GuildView : loading url=" + url);
		if (! TestNetwork.mustUseProxy(this)) {						
			// Responses are cached for 86400 seconds, one day. The direct route uses a fake user
			// agent, while the proxy route fetches the alternate URL without one.
			Downloader.getCachedWithFakeAgent(this, url, 86400L,  new  DownloadUIThreadListener(new GuildListDownloadListener()));				
		}
		else {
			Downloader.getCachedNoFakeAgent(this, altUrl, 86400L,  new  DownloadUIThreadListener(new GuildListDownloadListener()));
		}
	}

	class CharListListener implements ICharacterListListener {		
		/**
		 * May be called off the UI thread, so the add and the count update are posted to the
		 * handler. The count is shown without the zero message because loading is still under way.
		 */
		public void addData(final SmallCharacter newChar) {
			handler.post(new Runnable() {					
				@Override
				public void run() {
					myCharList.addFromUI(newChar);							
					showNumberFound(myCharList.getCount(), false);
				}
			});				
		}

		@Override
		public void changeData(SmallCharacter perso) {
			handler.post(new Runnable() {					
				@Override
				public void run() {						
					// The changed entry itself is not used; the whole list is simply redrawn.
					myCharList.notifyDataSetChanged();
				}
			});					
		}		
	}	
	
	class GuildListDownloadListener implements IUIThreadDownloadListener {	
		
		public void downloadComplete(InputStream content, DownloadStat infos) {
			// A fresh parser is made for each download and writes straight into myCharList.
			GuildListSaxHandler reader = new GuildListSaxHandler();
			reader.setList(myCharList);
			reader.setTabardListener(GuildViewActivity.this);
			try {
				Wow.parseSaxDocument(content,reader);
			} catch (Exception e) {				
				// Wrapped in an unchecked exception because this method declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}	 
		}

		public void postDownloadComplete(DownloadStat infos) {
			setProgressBarIndeterminateVisibility(false);			
			// Passing true lets a finished load with no members show the no-results message.
			showNumberFound(myCharList.getCount(), true);
		}

		


		public void downloadFailed(Exception ex, DownloadStat stat) {		
			// Host-lookup and network exceptions are treated as offline; anything else is logged
			// and reported as a server error.
			if (ex instanceof UnknownHostException || ex instanceof NetworkException) {
				showNetworkError();
			}
			else {
				CLog.e(ex);
				showServerError();
			}
		}
	};


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon_favorite ) {
			markPreferate();
		}		
	}
	
	
	/**
	 * Swaps in a one-message adapter; the next prepareUrlLoading puts the member list adapter
	 * back.
	 */
	private void showAdapterMessage(String msg) {
		listView.setAdapter(myCharList.getMessageAdapter(msg));
		myCharList.notifyDataSetChanged();
	}

	
	/**
	 * Displayed when blizzard servers are down
	 */
	private void showMaintenance() { 
		showAdapterMessage(WTr.getTranslationOf(this,"armory.maintenance.text"));
		setTitle(WTr.getTranslationOf(this,"armory.maintenance.text"));		
	}
	
	/**
	 * Displayed when device is offline
	 */
	private void showNetworkError() {
		showAdapterMessage(WTr.getTranslationOf(this,"armory.labels.error.unavailable"));
		showTitle(WTr.getTranslationOf(this,"armory.labels.error.unavailable"),false);
	}

	/**
	 * Unexpected server error
	 */
	private void showServerError() {
		showAdapterMessage(WTr.getTranslationOf(this,"armory.labels.errormessage"));
		showTitle(WTr.getTranslationOf(this,"armory.labels.errormessage"),false);
	}
	
	/**
	 * Manage title bar
	 */
    private void showTitle(String string,boolean state) {
    	setTitle(String.format(string));
    	setProgressBarIndeterminateVisibility(state);
	}
    
    /**
     * The bitmap is set inside a Runnable posted to the handler, so the ImageView is touched on
     * the UI thread.
     */
    class TabardListener extends AbstractDownloadBitmapListener {
		public void downloadComplete(final Bitmap image, DownloadStat infos) {
			handler.post(new Runnable() {				
				@Override
				public void run() {
					((ImageView)findViewById(R.id.guild_tabard)).setImageBitmap(image);  						 					
    			}
    		});
   }};


	/**
	 * Fetches the tabard bitmap from the given URL, and TabardListener displays it.
	 */
	public void loadTabard(String url) {
		Downloader.getBitmap(this,url,new TabardListener());
	}

	/**
	 * For example, 0 with zeroVisible false leaves the text unchanged, 1 shows the one-result
	 * text, and 5 shows "5 " followed by the results text; negative counts change nothing.
	 */
	private void showNumberFound(Integer result,boolean zeroVisible) {
		boolean showZero = zeroVisible;		
		if (result==0 && showZero) {
			String error_message = WTr.getTranslationOf(this,"noresultsfound");
			setLoadingInfo(error_message);												
		}
		else if (result==1 ) {
			String error_message = WTr.getTranslationOf(this,"armory.search.oneResult");
			setLoadingInfo(error_message);												
		} 
		else if (result>1) {
			String error_message = "" + result + " "+ WTr.getTranslationOf(this,"armory.search.resultsFor");
			setLoadingInfo(error_message);						
		}		
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		 try
		 {
			 SmallCharacter chr;
			 // A position past the end of the list is ignored silently.
			 try {
			 	chr = myCharList.getItem(position);
			 } catch (IndexOutOfBoundsException ex) {				
				 return;
			 }			 
			 
			 Wow.startCharacterActivity(this, chr);
		 } catch (Exception ex) {
			 CLog.e(ex);
		 }
	}

	protected void setLoadingInfo(String info) {
		loading.setText(info);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
	    // Inflate the menu; this adds items to the action bar if it is present.
    	MenuInflater infl = new MenuInflater(this);
    	infl.inflate(R.menu.menu_guildview, menu);
    	Wow.configureChangeLangMenu(this,menu);
		}
		 catch (Exception e) {
	    	 CLog.e(e);
	     }
    	return true;
    }	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Wow.translateOptionMenu(menu);	
		String region = Integer.toString(Wow.getRegion());		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Gestion des evenements du menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		try {
			if (item.getItemId()==R.id.menu_help) {
				Wow.showHelpMessage(this);	
			}		
			else if (item.getItemId()==R.id.menu_goto_search) {
				Wow.gotoMainScreen(this);	
			}
			else if (item.getItemId()==R.id.menu_options) {
				showOptionDialog();			
			}
			else if (item.getItemId()!=R.id.menu_lang) {
				// Any other item except the language parent is a language entry. Order 0 selects
				// the system language and order n selects locales[n-1]; for example, order 2 picks
				// the second locale. Either way the guild is reloaded after the language changes.
				item.setChecked(true);

				// ask to change language
				if (item.getOrder()==0) {
					// sys default
					Wow.setLang("sys_lang");   
					prepareUrlLoading(guildUrl);
				} else {
					String[] locales = getResources().getStringArray(R.array.locales);
					Wow.setLang(locales[item.getOrder()-1]);					
					prepareUrlLoading(guildUrl);
				}
			}			
		} catch (Exception ex) {
			CLog.e(ex);
		}
		return true;
	}
	
	/**
	 * Open options screen
	 */
	private void showOptionDialog() {
		Intent intent = new Intent(this, WowPrefsActivity.class);
		startActivity(intent);
	}	
	
	
	/**
	 * Sets the star icon from the favorite state, keyed by name, realm and numeric region, and
	 * makes this activity its click listener.
	 */
	private void setFavoriteToggle() {
		// set favorite toggle
		ImageView toggle = (ImageView)findViewById(R.id.icon_favorite);
		String region = Integer.toString(Wow.getRegion());
		Wow.changePreferateMenuIcon(toggle, guildName, guildRealm,region);
		toggle.setOnClickListener(this);		
	}
	
	
	/**
	 * Mark guild as favorite
	 */
	private void markPreferate() {
		// Favorites are keyed by name, realm and region as a string, so the same guild in another
		// region is a separate entry.
		String region = Integer.toString(Wow.getRegion());
		if (DBHelper.isFavorite(this, guildName, guildRealm,region)) {
			DBHelper.remove(this, guildName, guildRealm,region);
			Toast toast = Toast.makeText(this, "Removed from favorites", 2000);
			toast.show();
		} else {
			SmallCharacter perso = new SmallCharacter();
			perso.setName(guildName);			
			perso.setRealm(guildRealm);
			// The faction is stored in the level field of the saved record.
			perso.setLevel(guildFaction);
			perso.setUrl(guildUrl);
			perso.setRegion(region);
			DBHelper.saveAndGetFavoriteId(this,perso);
			Toast toast = Toast.makeText(this, "Marked as favorite", 2000);
			toast.show();		
		}	
		// Redraws the icon to match the new state and sets its listener again.
		setFavoriteToggle();
	}
	
	
		
}
