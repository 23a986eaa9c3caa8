/*
 * Entry screen where the user chooses between searching for characters and searching for guilds.
 * onCreate sets up logging, context and translations, applies the no-title and optional fullscreen
 * window settings, then labels the two buttons from the translation table. A tap on either button
 * starts the matching search list activity.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syratec.android.common.network.CLog;

/**
 * Choose between character and guild search
 */
public class SearchTypeActivity extends Activity implements OnClickListener {	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        try {
        	CLog.init(this);
		    super.onCreate(savedInstanceState); 
		    
		    Wow.setContext(this);
		    
		    // Translations are prepared here, before translateLabels reads them further down.
		    WTr.prepareTranslation(this);
		    
			// Requested before setContentView, because a window feature must be set before content
			// is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (WowPrefsActivity.getHideNotificationBar(this)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		
			setContentView(R.layout.activity_search_type);
			
			translateLabels();			
			
			findViewById(R.id.search_char).setOnClickListener(this);
			findViewById(R.id.search_guild).setOnClickListener(this);						
        } catch (Exception e) {
        	CLog.e(e);
        }
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CLog.log("NAV","SearchType Activity");			
	}
	
	private void translateLabels() {							
		// translate labels
		String lang = Wow.getLang();		
		((Button)findViewById(R.id.search_char)).setText(WTr.getTranslationOf(this,"menu.characters"));
		((Button)findViewById(R.id.search_guild)).setText(WTr.getTranslationOf(this,"menu.guilds"));		
	}	

	@Override
	public void onClick(View v) {
		try {			
				// The two ids are checked independently; a view matches at most one, and any other
				// view does nothing.
				if (v.getId()==R.id.search_char) {
					Intent intent = new Intent(SearchTypeActivity.this, CharSearchListActivity.class);
					startActivity(intent);
				}
				if (v.getId()==R.id.search_guild) {
					Intent intent = new Intent(SearchTypeActivity.this, GuildSearchListActivity.class);
					startActivity(intent);
				}									
		} catch (Exception ex) {
			CLog.e(ex);
		}	
	}
		
}
