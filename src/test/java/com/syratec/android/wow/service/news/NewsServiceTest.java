/*
 * Sets up news subscriptions the way the news screen's bell does: it reads a character's feed and
 * records which news count as already seen. NewsService is then run either through the main menu
 * on a one-second period or as a single NewsTask run, and the notifications posted are counted and
 * read. setUp empties the subscription files of regions 0 and 1 because they persist between
 * tests. bell returns the feed so that the checks can compare the newest news with the
 * notification text.
 */
package com.syratec.android.wow.service.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.leech.NewsInfoDirect;
import com.syratec.wow.metier.NewsInfo;

@RunWith(HostRunner.class)
public class NewsServiceTest {

	/**
	 * Profile base address; its first 20 characters are the scheme and host, so substring(20)
	 * leaves the path starting at /wow/.
	 */
	static final String ARMORY = "http://eu.battle.net/wow/en/character/stonebrook/";
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(app, 1);
		Wow.setContext(app);
		// the subscriptions files outlive a test
		for (int region = 0; region < 2; region++) {
			NewsFavoritesManager.getInstance().loadRegion(app, region);
			NewsFavoritesManager.getInstance().getCurrentFavorites().getProfiles().clear();
			NewsFavoritesManager.getInstance().saveRegion(app, region);
		}
	}

	/** The news screen's bell, turned on when the feed held all but its `unseen` newest news. */
	List<NewsInfo> bell(String name, int unseen) throws Exception {
		// The feed is taken newest first.
		List<NewsInfo> feed = new NewsInfoDirect(new Cache(app, 0), ARMORY + name + "/feed").call();
		List<Integer> ids = new ArrayList<Integer>();
		// Skips the first unseen items: with unseen 1 and a five-news feed, items 1 to 4 count as
		// seen; with unseen 0 all do; with unseen 5 none do.
		for (NewsInfo info : feed.subList(unseen, feed.size()))
			ids.add(info.getUniqueId().hashCode());
		NewsFavoritesManager nfm = NewsFavoritesManager.getInstance();
		nfm.loadRegion(app, 1);
		nfm.getCurrentFavorites().addProfile(new CharacterProfileDirect(new Cache(app, 0), ARMORY + name + "/").call(), 1,
				ids.isEmpty() ? 0 : ids.get(0), ids);
		nfm.saveRegion(app, 1);
		return feed;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void serviceStartedFromMainMenuNotifiesANewsOnceEveryPeriod() throws Exception {
		// One unseen news: the newest, feed.get(0).
		List<NewsInfo> feed = bell("Elandra", 1);
		WowPrefsActivity.setNewsNotificationCheckPeriod(app, 1);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Intent started;
		while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(NewsService.class.getName()))
			;
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class, started).create();
		// the first check after 1 s, then one each second: the same news gives no second notification
		Launcher.settle(4000);
		service.destroy();
		// About four checks ran, but the same news yields one notification.
		assertEquals(1, notifications().size());
		// The notification text is the name, " : " and the news.
		assertEquals("Elandra : " + feed.get(0), shadowOf(notifications().get(0)).getContentText().toString());
	}

	@Test
	public void oneRunNotifiesOnlyUnseenNewsWithinLimitAndGoesPastAnEmptyFeed() throws Exception {
		// region 0: a feed page without news, checked before region 1
		NewsFavorites.Profile empty = new NewsFavorites.Profile();
		empty.setBaseUrl("http://us.battle.net");
		empty.setUrl("/wow/en/character/stonebrook/Quiet/");
		NewsFavoritesManager nfm = NewsFavoritesManager.getInstance();
		nfm.loadRegion(app, 0);
		nfm.getCurrentFavorites().addProfile(empty, 0);
		nfm.saveRegion(app, 0);
		// region 1: Elarion's news all seen, Elandra's 5 news all new
		bell("Elarion", 0);
		List<NewsInfo> feed = bell("Elandra", 5);

		// Runs one check synchronously on a service that was built but not created.
		new NewsTask(Robolectric.buildService(NewsService.class).get()).run();
		// Five unseen news of Elandra still give one notification, and it shows the newest.
		assertEquals(1, notifications().size());
		assertEquals("Elandra : " + feed.get(0), shadowOf(notifications().get(0)).getContentText().toString());
		nfm.loadRegion(app, 1);
		// After the run the stored last-news id is the newest news's hash, looked up by path and
		// region 1.
		assertEquals(feed.get(0).getUniqueId().hashCode(),
				nfm.getCurrentFavorites().getProfile(NewsFavorites.getKey(ARMORY.substring(20) + "Elandra/", 1)).getLastNewsUniqueId());
	}
}
