/*
 * Shows a character's news feed: it reads the CharacterProfile from the intent, fills the header
 * and hands control to Logic. As NewsModel's observer it either refreshes the favorite icon or
 * rebuilds the list adapter from a new feed. It also forwards resume and pause to whichever
 * adapter is current.
 */
package com.syratec.android.wow.actnews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.incs.IncProfileHeader;
import com.syratec.android.wow.service.news.NewsFavorites;
import com.syratec.android.wow.service.news.NewsFavoritesManager;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.NewsInfo;

import java.util.List;
import java.util.Observable;

public class NewsActivity extends ViewActivity
{
	/**
	 * Callers must put the serialized CharacterProfile under this key, since onCreate reads it
	 * unchecked.
	 */
	public static final String			EXTRA_PROFILE	= "kfhge";
	private Logic						logic;
	private CharacterProfile			profile;
	private IncProfileHeader			incProfileHeader	= new IncProfileHeader(this);
	private NewsAdapter					adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);
		// The layout is set before Logic is built, because the EventHandler that Logic binds looks
		// up the favorite icon in this layout.
		setContentView(R.layout.activity_profile_news);
		Wow.callGoogleAnalytics(this);
		profile = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
		incProfileHeader.fill(profile);
		logic = new Logic(this, profile);
		// This runs after the Logic constructor has already started loading; the load uses the
		// profile's own base URL, so only later row taps depend on this value.
		logic.setBaseUrl(profile.getBaseUrl());
		CLog.log("NAV", "NewsActivity profile="+profile);
		
		// tracking
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if( adapter != null )
		{
			adapter.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if( adapter != null )
		{
			adapter.onPause();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void updateGui(Observable observable, Object data)
	{
		// The model sends either the CHANGE_FAVORITE string or the feed list; a list never equals
		// that string, so it falls to the list branch.
		if( NewsModel.CHANGE_FAVORITE.equals(data) )
		{
			setFavoriteToggle();
		}
		else
		{
			List<NewsInfo> infos = (List<NewsInfo>) data;
			if( adapter != null )
			{
				// The old adapter is paused before it is dropped and the new one is resumed at
				// once, so only the current adapter stays active.
				adapter.onPause();
			}
			adapter = new NewsAdapter(this, profile, infos);
			adapter.onResume();
			configureList(adapter);
		}
	}

	private void setFavoriteToggle()
	{
		ImageView toggle = (ImageView) findViewById(R.id.icon_favorite);
		CharacterProfile characterProfile = logic.getModel().getProfile();
		changePreferateMenuIcon(toggle, characterProfile);
	}

	public void changePreferateMenuIcon(ImageView icon, CharacterProfile profile)
	{
		NewsFavoritesManager fm = NewsFavoritesManager.getInstance();
		int region = Wow.getRegion();
		// Favorites are reloaded for the current region on every call, so the icon matches what
		// Logic last saved.
		fm.loadRegion(this, region);
		NewsFavorites currentFavorites = fm.getCurrentFavorites();
		boolean isFavorite = currentFavorites.isFavorite(profile, region);
		icon.setImageDrawable(getFavoriteIcon(isFavorite));
	}

	private Drawable getFavoriteIcon(boolean isFavorite)
	{
		return getResources().getDrawable(isFavorite ? R.drawable.notification_on : R.drawable.notification_off);
	}

	private void configureList(NewsAdapter adapter)
	{
		ListView listView = (ListView) findViewById(R.id.profile_news_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(logic.getHandler());
	}
	
	public NewsAdapter getAdapter()
	{
		return adapter;
	}
}
