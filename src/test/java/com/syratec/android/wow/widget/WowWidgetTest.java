/*
 * Plays out a launcher adding the widget. A widget id is created, the configuration screen picks a
 * style and starts the favorites screen for a result, and that result is handed back. The update
 * service that follows then draws the favorite into the widget, and a tap on the widget opens the
 * character's profile. setUp stores exactly one favorite for region 1, read from a profile page.
 */
package com.syratec.android.wow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.favorites.FavoriteActivity;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.CharacterProfileDirect;

@RunWith(HostRunner.class)
public class WowWidgetTest {

	/**
	 * Created for each test instance; shared by setUp and the test.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(app, 1);
		Wow.setContext(app);
		// one favorite, added as the profile's star does it
		FavoritesManager fm = FavoritesManager.getInstance();
		fm.loadRegion(app, 1);
		// Cleared so the favorites screen's first row is this character.
		fm.getCurrentFavorites().getProfiles().clear();
		fm.getCurrentFavorites().addProfile(new CharacterProfileDirect(new Cache(app, 0),
				"http://eu.battle.net/wow/en/character/stonebrook/Elandra/").call(), 1);
		fm.saveRegion(app, 1);
	}

	@Test
	public void configuredWidgetShowsItsFavoriteAndTapOpensProfile() throws Exception {
		// the launcher's widget picker: a new widget, then its configuration screen
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		// Registers a new widget id for WowWidget with the given layout.
		int id = shadowOf(awm).createWidget(WowWidget.class, R.layout.widget_char_view);
		Intent conf = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigureActivity configure = Robolectric.buildActivity(WidgetConfigureActivity.class, conf).setup().get();
		// The right button changes the chosen style; the test later expects style 1.
		configure.findViewById(R.id.ws_button_right).performClick();
		configure.findViewById(R.id.button_configure_ok).performClick();

		// the favorite is picked in the favorites screen
		Intent pick = shadowOf(configure).getNextStartedActivityForResult().intent;
		assertEquals(FavoriteActivity.class.getName(), pick.getComponent().getClassName());
		FavoriteActivity favs = Robolectric.buildActivity(FavoriteActivity.class, pick).setup().get();
		Launcher.settle(500);
		ListView list = (ListView) favs.findViewById(R.id.list_fav);
		// Clicks the first row without a view; the screen records the picked favorite as its
		// result.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// Delivers that result to the configuration screen, as the system would.
		shadowOf(configure).receiveResult(pick, shadowOf(favs).getResultCode(), shadowOf(favs).getResultIntent());

		// the update service draws the widget in the chosen style
		Intent update;
		// Skips the other started services until the widget's update service comes up.
		while (!(update = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(WowWidget.UpdateService.class.getName()))
			;
		// Created, then started with flags 0 and start id 1.
		Robolectric.buildService(WowWidget.UpdateService.class, update).create().startCommand(0, 1);
		Launcher.settle(1000);
		assertEquals(1, Wow.getWidgetStyle(app, id));
		View widget = shadowOf(awm).getViewFor(id);
		List<String> texts = Launcher.texts(widget, new ArrayList<String>());
		// Name, level, race and class, then realm, in layout order.
		assertEquals("[Elandra, 85, Night Elf Druid, Stonebrook]", texts.toString());

		// a tap opens the profile of that character
		widget.findViewById(R.id.widget_root_view).performClick();
		// The widget's click intent lands in the application's queue of started activities.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
		Activity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
		Launcher.settle(2000);
		// The opened profile loads the same character.
		assertTrue(Launcher.texts(profile.getWindow().getDecorView(), new ArrayList<String>()).contains("Elandra"));
	}
}
