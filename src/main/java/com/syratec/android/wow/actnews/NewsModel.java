/*
 * Observable holder of the feed list and the profile, notifying observers with either the list or
 * the CHANGE_FAVORITE string.
 */
package com.syratec.android.wow.actnews;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.NewsInfo;

import java.util.List;
import java.util.Observable;

public class NewsModel extends Observable
{
	public static final String	CHANGE_FAVORITE	= "fav";
	
	private List<NewsInfo> infos;
	private CharacterProfile profile;

	public List<NewsInfo> getInfos()
	{
		return infos;
	}

	public void setInfos(List<NewsInfo> infos)
	{
		this.infos = infos;
		
		// setChanged is needed before each notifyObservers, or Observable sends nothing;
		// setProfile notifies no one.
		setChanged();
		notifyObservers(infos);
	}

	public CharacterProfile getProfile()
	{
		return profile;
	}

	public void setProfile(CharacterProfile profile)
	{
		this.profile = profile;
	}

	public void updateFavorite() 
	{
		setChanged();
		notifyObservers(CHANGE_FAVORITE);
	}
}
