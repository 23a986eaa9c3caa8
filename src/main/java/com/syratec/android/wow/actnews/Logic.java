/*
 * Drives the news screen by building the NewsModel, registering the activity as its observer,
 * wiring the EventHandler, then fetching the character's feed on a background task and handing the
 * list to the model. Favorite state is read from and written to NewsFavoritesManager for the
 * current region. A toggle also sends a tracking event and makes the model notify the activity so
 * the icon is redrawn.
 */
package com.syratec.android.wow.actnews;

import android.content.Context;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.service.news.NewsFavorites;
import com.syratec.android.wow.service.news.NewsFavoritesManager;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.AbstractNewsInfoLeecher;
import com.syratec.wow.leech.NewsInfoDirect;
import com.syratec.wow.leech.NewsInfoProxy;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class Logic extends AbstractLogic<NewsActivity>
{
	private static final long	CACHE_EXPIRATION	= 3600L;
	private CharacterProfile	profile;
	private NewsModel			model;
	private EventHandler		handler;
	/**
	 * The activity sets this only after the constructor returns, so it is null during onCreate;
	 * doLoadInfo therefore reads the profile's base URL, and only EventHandler taps read this
	 * field.
	 */
	private String				baseUrl;

	public Logic(NewsActivity context, CharacterProfile profile)
	{
		super(context);
		this.profile = profile;
		onCreate(context);
	}

	private void onCreate(NewsActivity context)
	{
		model = new NewsModel();
		model.setProfile(profile);
		// The observer is added before updateFavorite so the activity receives that first
		// notification and draws the icon; loading starts last, once the handler is bound.
		model.addObserver(context);
		model.updateFavorite();
		handler = new EventHandler(this);
		handler.bind(context);
		startLoading();
	}

	public EventHandler getHandler()
	{
		return handler;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public void startLoading()
	{
		doBackground(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					startLoadingThread();
					doLoadInfo();
				}
				catch (LeechService.NetworkException e)
				{
					CLog.e(e);
				}
				catch (Exception e)
				{
					CLog.e(e);
				}
				finally
				{
					// Runs in finally so loading ends whether the fetch succeeds or throws; errors
					// are only logged and leave the model unchanged.
					endLoadingThread();
				}
			}
		});
	}

	private void doLoadInfo() throws LeechService.NetworkException, LeechService.ParseException
	{
		String fullUrl = new StringBuffer(profile.getBaseUrl()).append(profile.getUrl()).append("feed").toString();
		CharacterProfile perso = getModel().getProfile();
		NewsFavoritesManager fm = NewsFavoritesManager.getInstance();
		int region = Wow.getRegion();
		fm.loadRegion(getView(), region);
		NewsFavorites fav = fm.getCurrentFavorites();
		boolean isFavorite = fav.isFavorite(perso, region);
		
		AbstractNewsInfoLeecher leech;
		// The proxy leecher is used only when TestNetwork asks for it and the character is not a
		// favorite; favorites are always fetched directly from base URL + profile URL + "feed".
		if( TestNetwork.mustUseProxy(getView(), true) && !isFavorite )
		{
			leech = new NewsInfoProxy(getCache(), fullUrl, true);
		}
		else
		{
			leech = new NewsInfoDirect(getCache(), fullUrl);
		}
		
		List<NewsInfo> infos = leech.call();
		model.setInfos(infos);
	}

	public NewsModel getModel()
	{
		return model;
	}

	public void setModel(NewsModel model)
	{
		this.model = model;
	}

	private ICache getCache()
	{
		return new Cache(getView(), CACHE_EXPIRATION);
	}

	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context)
	{
		return new WaitingDialog(context);
	}

	public void doToggleFavorite()
	{
		CharacterProfile perso = getModel().getProfile();
		NewsFavoritesManager fm = NewsFavoritesManager.getInstance();
		int region = Wow.getRegion();
		fm.loadRegion(getView(), region);
		NewsFavorites fav = fm.getCurrentFavorites();
		boolean isFavorite = fav.isFavorite(perso, region);
		// Favorites are reloaded for the region before the check, so the toggle flips the saved
		// state; saveRegion persists it, and updateFavorite redraws the icon.
		if( isFavorite )
		{
			fav.removeProfile(perso.getUrl(), region);
			EventTracker.sendAsync(EventTracker.Categories.CONFIG_DISABLE, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.NOTIFICATION, 0);
		}
		else
		{
			fav.addProfile(perso, region, getLastUniqueId(), getUniqueIds());
			EventTracker.sendAsync(EventTracker.Categories.CONFIG_ENABLE, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.NOTIFICATION, 0);
		}
		fm.saveRegion(getView(), region);
		getModel().updateFavorite();
	}

	private List<Integer> getUniqueIds()
	{
		List<Integer> ids = new ArrayList<Integer>();
		// The adapter is created only after the first feed load. Until then no ids are returned.
		if( getView().getAdapter() == null )
			return ids;
		for (int i = 0; i < getView().getAdapter().getCount(); i++)
		{
			NewsInfo item = getView().getAdapter().getItem(i);
			ids.add(item.getUniqueId().hashCode());
		}
		return ids;
	}

	private int getLastUniqueId()
	{
		// Hash of the first row's unique id; any exception, such as no adapter yet or an empty
		// list, leaves 0. E.g. before the first load, addProfile gets 0 and an empty id list.
		int i = 0;
		try
		{
			NewsInfo item = getView().getAdapter().getItem(0);
			i = item.getUniqueId().hashCode();
		}
		catch (Exception e)
		{
		}
		return i;
	}
}
