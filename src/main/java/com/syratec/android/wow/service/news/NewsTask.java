/*
 * Checks the news feed of each favourite character in five regions and posts a notification when a
 * feed's newest item has changed. For each region, the favourites are loaded, each profile's feed
 * is fetched and compared with the stored hash of the last seen unique id, and the region is saved
 * back. A changed feed raises at most one notification, and tapping it opens the character's page.
 * Network failures for one profile are logged and skipped, while other exceptions end the whole
 * run.
 */
package com.syratec.android.wow.service.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.NewsInfoDirect;
import com.syratec.wow.metier.NewsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class NewsTask extends TimerTask {
	private static final int MAX_NEWS_SHOWNED = 1;
	public static final String URI_SCHEME = "syratec";
	public static final int NEWS_NOTIFICATION_ICON = R.drawable.icon;
	private Context context;

	public NewsTask(Service service) {
		this.context = service.getApplication();
		CLog.init(service);
	}

	@Override
	public void run() {
		try {
			NewsFavoritesManager nfm = NewsFavoritesManager.getInstance();
			checkRegion(nfm, 0);
			checkRegion(nfm, 1);
			checkRegion(nfm, 2);
			checkRegion(nfm, 3);
			checkRegion(nfm, 4);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	private void checkRegion(NewsFavoritesManager nfm, int region) throws LeechService.ParseException {
		nfm.loadRegion(context, region);
		NewsFavorites favs = nfm.getCurrentFavorites();
		// Iterates over a snapshot because saveLastUniqueId removes and re-adds profiles while
		// this loop runs.
		NewsFavorites.Profile[] profiles = favs.getProfiles().toArray(new NewsFavorites.Profile[favs.getProfiles().size()]);
		for (NewsFavorites.Profile profile : profiles) {
			reloadNews(favs, region, profile);
		}
		// Runs only after every profile was checked, so an exception from any profile skips saving
		// this region.
		nfm.saveRegion(context, region);
	}

	private void reloadNews(NewsFavorites favs, int region, NewsFavorites.Profile profile) throws LeechService.ParseException {
		// For example, base "A/" and url "c/" give "A/c/feed".
		String url = new StringBuilder(String.valueOf(profile.getBaseUrl())).append(profile.getUrl()).append("feed").toString();
		Cache cache = new Cache(context, 0);
		try {
			CLog.i("NewsTask", url);
			NewsInfoDirect leech = new NewsInfoDirect(cache, url);
			ArrayList<NewsInfo> call = leech.call();
			// An empty feed has nothing new for this character.
			if (call.isEmpty())
				return;
			// The newest item is taken as first.
			NewsInfo lastNews = call.get(0);
			cache.commit();
			// Only the hash of the unique id is kept, so an unchanged newest item ends here
			// without notifying.
			if (lastNews.getUniqueId().hashCode() == profile.getLastNewsUniqueId())
				return;
			EventTracker.sendAsync(EventTracker.Categories.VIEW, EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.NOTIFICATION, 0);
			checkNews(profile, call, profile.getNewsUniqueIds());
			saveLastUniqueId(favs, region, profile, lastNews);
		} catch (RuntimeException e) {
			// A runtime error that wraps a network failure is only logged; any other runtime error
			// reaches run and skips the remaining regions.
			if (e.getCause() instanceof NetworkException)
				CLog.e("NewsTask", "Exception type 1");
			else
				throw e;
		} catch (LeechService.NetworkException e) {
			CLog.e("NewsTask", "Exception type 2");
		} finally {
			// Runs on every path, including after commit and on early returns.
			cache.rollback();
		}
	}

	private void checkNews(NewsFavorites.Profile profile, ArrayList<NewsInfo> news, List<Integer> knownIds) {
		// The first unseen item raises count to 2, which exceeds MAX_NEWS_SHOWNED and ends the
		// loop, so only the newest unseen item is notified; a known first item gives none.
		int count = 1;
		for (NewsInfo info : news) {
			if (knownIds.contains(info.getUniqueId().hashCode()))
				break;
			count++;
			createNotification(profile, info);
			if (count > MAX_NEWS_SHOWNED)
				break;
		}
	}

	private void createNotification(NewsFavorites.Profile profile, NewsInfo info) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = String.format("%s : %s", profile.getName(), info.toString());
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = profile.getName();
		CharSequence contentText = tickerText;
		// The same profile name and news id give the same id, so a repeat replaces the earlier
		// notification.
		int notificationId = new StringBuilder(String.valueOf(profile.getName())).append(info.getUniqueId()).toString().hashCode();
		Wow.setContext(context);
		Intent notificationIntent = Controller.getCharacterActivityIntent(context, new StringBuilder(String.valueOf(profile.getBaseUrl())).append(profile.getUrl())
			.toString());
		// distinct data uri so that each notification keeps its own pending intent
		notificationIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(notificationId)));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(notificationId, notification);

	}

	private void saveLastUniqueId(NewsFavorites favs, int region, NewsFavorites.Profile profile, NewsInfo lastNews) {
		// The profile is removed and re-added by url and region so that the stored entry carries
		// the new last id.
		favs.removeProfile(profile.getUrl(), region);
		profile.setLastNewsUniqueId(lastNews.getUniqueId().hashCode());
		favs.addProfile(profile, region);
	}

}
