/*
 * Runs as a timer job that refreshes every favorite character profile in regions 0 to 4. For each
 * region it loads the favorites into FavoritesManager and refetches each profile through
 * CharacterProfileDirect. It then swaps in the new profile and saves the region. Network failures
 * for one profile are logged and leave that profile unchanged.
 */
package com.syratec.android.wow.service.favorites;

import android.app.Service;
import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.metier.CharacterProfile;

import java.util.TimerTask;

public class FavoriteUpdateTask extends TimerTask 
{    
    private Context context=null;
    	    
	public FavoriteUpdateTask(Service service) 
	{
		super();
	    // Keeps the application context rather than the service itself.
	    this.context=service.getApplication();
	    CLog.init(service);
	}
	
	
	@Override
	public void run() 
	{
        try 
        {
			FavoritesManager favoritesManager=FavoritesManager.getInstance();
			// All regions share one try, so an exception in one region skips the later ones until
			// the next run.
			checkRegion(favoritesManager, 0);
			checkRegion(favoritesManager, 1);
			checkRegion(favoritesManager, 2);
			checkRegion(favoritesManager, 3);
			checkRegion(favoritesManager, 4);	
			
        } catch (Exception ex) 
        {
        	CLog.e(ex);
        }    		
	}



	private void checkRegion(FavoritesManager favoritesManager, int region) throws LeechService.ParseException {
		favoritesManager.loadRegion(context,region);
		Favorites favs=favoritesManager.getCurrentFavorites();
		
		// The loop works on a snapshot array because reloadProfile removes and adds profiles in
		// favs while it runs.
		Favorites.Profile[] profiles=favs.getProfiles().toArray(new Favorites.Profile[favs.getProfiles().size()]);
		for( Favorites.Profile profile: profiles)
		{
			reloadProfile(favs, region, profile);
		}
		// Reached only when no exception escaped for any profile of this region.
		favoritesManager.saveRegion(context,region);
	}

	
	/**
	 * Reload the data from the leech, and apply changes to the current Favorites object
	 * @param favs the current Favorites object to modify
	 * @param region the region
	 * @param profile the current profile
	 */
	private void reloadProfile(Favorites favs, int region, Favorites.Profile profile) throws LeechService.ParseException 
	{
		String url=profile.getBaseUrl()+profile.getUrl();
		
		Cache cache=new Cache(context,0l);
		try
		{
		    CharacterProfileDirect leech = new CharacterProfileDirect(cache, url);
		    CharacterProfile newProfile=leech.call();
		    // The profile is replaced only after call returns and the cache is committed; rollback
		    // in finally runs on every path, after a commit too.
		    cache.commit();
		    favs.removeProfile(profile.getUrl(), region);
		    favs.addProfile(newProfile,region);
		} catch (RuntimeException ex)
		{
			if (ex.getCause() instanceof NetworkException)
			{
				// A 404 passes silently and keeps the old profile, and other wrapped
				// NetworkExceptions are logged. Any other RuntimeException is rethrown and ends
				// this run.
				if (ex.getMessage() !=null && ex.getMessage().contains ("status 404")) // Character no longer exists
				{				
				} else
				{
					CLog.e("FavoriteUpdateTask::reloadProfile", "Error refreshing "+profile);
				}
			} else
			{
				throw ex;
			}			
		} catch (LeechService.NetworkException e)
		{
        	CLog.e("FavoriteUpdateTask::reloadProfile", "Network error msg="+e.getMessage());
		} finally
		{
			cache.rollback();
		}
	}
	
}
