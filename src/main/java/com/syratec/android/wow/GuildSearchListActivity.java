/*
 * Reuses the character search list to search for guilds: it flags the list as a guild list, adds a
 * guilds-tab query parameter before loading, and opens a tapped result as a guild instead of a
 * character.
 */
package com.syratec.android.wow;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.SmallCharacter;

/**
 * Search for guild list
 */
public class GuildSearchListActivity extends CharSearchListActivity {	
	@Override
	protected void prepareUrlLoading() {
		isGuildList = true;
		extraSearchParams = "&selectedTab=guilds";
		String title = WTr.getTranslationOf(this, "loading");
		title = String.format(title,searchName);
		setTitle(title);
		loadCharList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.log("NAV", "GuildSearchList");			
	}

	@Override
	protected void openCharOrGuild(SmallCharacter chr) {
		Wow.startGuildActivity(this,chr);		
	}
	
}
