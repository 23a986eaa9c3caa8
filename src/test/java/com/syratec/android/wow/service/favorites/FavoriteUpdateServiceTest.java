/*
 * Saves one favorite read from a profile page with its level lowered to 80, then opens the main
 * menu. From the services the menu started it picks FavoriteUpdateService, runs it for a few
 * seconds and destroys it. The favorites are then reloaded from storage to check that the profile
 * again shows the page's level.
 */
package com.syratec.android.wow.service.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.content.Intent;

import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.CharacterProfileDirect;

@RunWith(HostRunner.class)
public class FavoriteUpdateServiceTest {

	/**
	 * Created for each test instance and used by both setUp and the test.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		// Region 1 is the region whose favorites the test loads and saves.
		WowPrefsActivity.setRegion(app, 1);
		Wow.setContext(app);
	}

	@Test
	public void serviceStartedFromMainMenuRefreshesEachFavoriteFromItsProfilePage() throws Exception {
		// a favorite saved before the character levelled up
		FavoritesManager fm = FavoritesManager.getInstance();
		fm.loadRegion(app, 1);
		Favorites favs = fm.getCurrentFavorites();
		// Cleared so that the added profile is the only one.
		favs.getProfiles().clear();
		favs.addProfile(new CharacterProfileDirect(new Cache(app, 0),
				"http://eu.battle.net/wow/en/character/stonebrook/Elandra/").call(), 1);
		// Lowering the level makes the service's refresh visible.
		favs.getProfiles().iterator().next().setLevel(80);
		// Written to storage before the menu starts the service.
		fm.saveRegion(app, 1);

		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Intent started;
		// Skips the other services the menu started until the favorites one comes up.
		while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(FavoriteUpdateService.class.getName()))
			;
		// Built from the menu's own intent; settle lets it work before destroy stops it.
		ServiceController<FavoriteUpdateService> service = Robolectric.buildService(FavoriteUpdateService.class, started).create();
		Launcher.settle(3000);
		service.destroy();

		// Reloading reads what was saved rather than the object edited above.
		fm.loadRegion(app, 1);
		Favorites.Profile refreshed = fm.getCurrentFavorites().getProfiles().iterator().next();
		// Name and level joined: 85 is the level on the page, replacing 80.
		assertEquals("Elandra 85", refreshed.getName() + " " + refreshed.getLevel());
	}
}
