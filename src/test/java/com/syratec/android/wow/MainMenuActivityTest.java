/*
 * Tests the main menu: the first-run region chooser, the header texts, the unread badge, the news
 * gallery, each button's target, the character keypad and search, the language submenu, and the
 * options menu leading to help and preferences. Each test builds a fresh MainMenuActivity. Because
 * the first run queues RegionChooseActivity, tests that read later intents take that one off the
 * queue first. Stored choices such as the region, the language and the preferences are checked
 * through the static getters on WowPrefsActivity and Wow, not only through what the screen shows.
 */
package com.syratec.android.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Gallery;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syratec.android.common.mails.MessageWebService;
import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.wow.actdonjonlist.DonjonListActivity;
import com.syratec.android.wow.actoptions.RegionChooseActivity;
import com.syratec.android.wow.actsearch.SearchActivity;
import com.syratec.android.wow.billing.DonateActivity;
import com.syratec.android.wow.favorites.FavoriteActivity;
import com.syratec.android.wow.slider.Panel;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class MainMenuActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	/**
	 * Builds and sets up the menu, then calls Launcher.settle(2500) before returning it, so every
	 * caller gets the screen after that step.
	 */
	private static MainMenuActivity start() throws Exception {
		MainMenuActivity act = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(2500);
		return act;
	}

	/** Class, or action, of what the click opens. */
	private static String opens(Activity act, int id) {
		act.findViewById(id).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		// Explicit intents carry a component and give its class name; implicit ones such as
		// ACTION_VIEW or ACTION_CHOOSER have none, so their action is returned instead.
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	@Test
	public void mainMenuShowsVersionRegionMailCountNewsAndButtonsAndFirstRunOpensRegionChooser() throws Exception {
		MainMenuActivity act = start();
		assertEquals(RegionChooseActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		List<String> texts = Launcher.texts(act.getWindow().getDecorView(), new ArrayList<String>());
		// "Region:-" is the header text while no region has been chosen yet.
		assertTrue(texts.toString(), texts.contains("v 1.0") && texts.contains("Region:-"));

		String unread = NetworkUtils.readInputStream(new URL(MessageWebService.computeMailCountUrl()).openStream());
		assertEquals(View.VISIBLE, act.findViewById(R.id.menu_message_number).getVisibility());
		assertEquals(unread, ((TextView) act.findViewById(R.id.menu_message_number)).getText().toString());

		Gallery gallery = (Gallery) act.findViewById(R.id.mmosite_gallery);
		// The gallery holds three news items; clicking the first must open that item's page URL.
		assertEquals(3, gallery.getAdapter().getCount());
		assertTrue(texts.toString(), texts.contains("New raid tier opens next week"));
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals("http://wow.mmosite.com/mobile/news1.html", shadowOf(act).getNextStartedActivity().getDataString());

		assertEquals(FavoriteActivity.class.getName(), opens(act, R.id.menu_fav));
		assertEquals(DonjonListActivity.class.getName(), opens(act, R.id.menu_donjon));
		assertEquals(DonateActivity.class.getName(), opens(act, R.id.help_donate));
		assertEquals(Intent.ACTION_VIEW, opens(act, R.id.menu_guides));
		assertEquals(Intent.ACTION_VIEW, opens(act, R.id.menu_message));
		assertEquals(Intent.ACTION_CHOOSER, opens(act, R.id.menu_auction)); // the store: no auction app here
	}

	@Test
	public void regionChosenIsStoredAndShownOnMainMenu() throws Exception {
		// Kept as a controller, not just the activity, so the menu can be paused and resumed later
		// to show the stored region.
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		Intent chooser = shadowOf(menu.get()).getNextStartedActivity();
		RegionChooseActivity region = Robolectric.buildActivity(RegionChooseActivity.class, chooser).setup().get();
		assertTrue(Launcher.texts(region.getWindow().getDecorView(), new ArrayList<String>()).contains("Select a region:"));
		region.findViewById(R.id.id_choose_region_eu).performClick();
		assertTrue(region.isFinishing());
		// Clicking Europe must finish the chooser and store region 1.
		assertEquals(1, WowPrefsActivity.getRegion(region));

		// The region is expected on the menu only after this pause and resume; region 1 then reads
		// "Europe" and gives the prefix "eu".
		menu.pause().resume();
		assertEquals("Region:Europe", ((TextView) menu.get().findViewById(R.id.text_region)).getText().toString());
		assertEquals("eu", Wow.getRegionPrefixString(menu.get()));
	}

	@Test
	public void keypadTypesAccentedLetterAndSearchOpensWithTypedName() throws Exception {
		MainMenuActivity act = start();
		TextView name = (TextView) act.findViewById(R.id.edit_char_name);
		// Text typed before the keypad opens; the letter picked on the keypad must be appended to
		// it.
		name.setText("Andr");
		Panel panel = (Panel) act.findViewById(R.id.alt_character_panel);
		act.findViewById(R.id.panelHandle).performClick();
		assertTrue(panel.isOpen());
		// Keys car_1, car_3, car_0 in this order must put é in the preview field; enter then
		// appends it and closes the panel.
		for (int id : new int[] { R.id.car_1, R.id.car_3, R.id.car_0 })
			act.findViewById(id).performClick();
		assertEquals("\u00e9", ((TextView) act.findViewById(R.id.car_alt_char)).getText().toString());
		act.findViewById(R.id.car_enter).performClick();
		assertFalse(panel.isOpen());
		assertEquals("Andr\u00e9", name.getText().toString());

		act.findViewById(R.id.panelHandle).performClick();
		// Opened again and cleared: clear must close the panel without enter.
		act.findViewById(R.id.car_clear).performClick();
		assertFalse(panel.isOpen());

		// Drained only now, just before the first intent this test reads.
		shadowOf(act).getNextStartedActivity(); // the region chooser of the first run
		act.findViewById(R.id.button_search).performClick();
		Intent search = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Andr\u00e9", search.getStringExtra(SearchActivity.EXTRA_INITIAL));
		// Enter pressed in the name field, as a down then an up event, must start the search again
		// with the same name.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("Andr\u00e9", shadowOf(act).getNextStartedActivity().getStringExtra(SearchActivity.EXTRA_INITIAL));
	}

	/**
	 * Fills a PopupMenu's Menu through onCreateOptionsMenu and then onPrepareOptionsMenu, the
	 * order the framework uses, so prepared state such as checked items is present without an
	 * action bar.
	 */
	private static Menu optionsMenu(Activity act) {
		Menu menu = new PopupMenu(act, act.findViewById(R.id.menu_help)).getMenu();
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void languagePickedInOptionsMenuIsStoredAndTranslatesLabels() throws Exception {
		MainMenuActivity act = start();
		Menu menu = optionsMenu(act);
		SubMenu langs = menu.findItem(R.id.menu_lang).getSubMenu();
		// One item for each entry of R.array.locales plus one more; item 0 is the system-language
		// entry, as the end of the test shows.
		assertEquals(act.getResources().getStringArray(R.array.locales).length + 1, langs.size());
		try {
			act.onOptionsItemSelected(langs.getItem(2)); // Français
			assertEquals("fr_fr", Wow.getLocale());
			List<String> texts = Launcher.texts(act.getWindow().getDecorView(), new ArrayList<String>());
			assertTrue(texts.toString(), texts.contains("Favoris") && texts.contains("Aide"));
			menu = optionsMenu(act);
			assertEquals("Choisir la langue", menu.findItem(R.id.menu_lang).getTitle().toString());
		} finally {
			// Always switches back to item 0, the system language, so a failed check does not
			// leave French on for later tests.
			act.onOptionsItemSelected(optionsMenu(act).findItem(R.id.menu_lang).getSubMenu().getItem(0));
		}
		// Item 0 must set the locale back to the system one and bring the English labels back.
		assertEquals(Wow.getSystemLocale(), Wow.getLocale());
		assertTrue(Launcher.texts(act.getWindow().getDecorView(), new ArrayList<String>()).contains("Favorites"));
		// the menu ticks the system language, not the locale it stands for
		assertTrue(optionsMenu(act).findItem(R.id.menu_lang).getSubMenu().getItem(0).isChecked());
	}

	@Test
	public void optionsMenuOpensHelpAndPreferencesWhichKeepAChangedValue() throws Exception {
		MainMenuActivity act = start();
		Menu menu = optionsMenu(act);
		// Drains the first-run region chooser so the next intent read is the help screen's.
		shadowOf(act).getNextStartedActivity();
		act.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		assertEquals(HelpActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.onOptionsItemSelected(menu.findItem(R.id.menu_options));
		Intent prefs = shadowOf(act).getNextStartedActivity();
		assertEquals(WowPrefsActivity.class.getName(), prefs.getComponent().getClassName());
		WowPrefsActivity p = Robolectric.buildActivity(WowPrefsActivity.class, prefs).setup().get();
		CheckBoxPreference hide = (CheckBoxPreference) p.findPreference("hide_notification_bar");
		assertFalse(WowPrefsActivity.getHideNotificationBar(p));
		// Position 0 of the preference list is the hide_notification_bar checkbox; one click must
		// tick it, and the stored value must follow.
		p.getListView().performItemClick(null, 0, 0);
		assertTrue(hide.isChecked());
		assertTrue(WowPrefsActivity.getHideNotificationBar(p));
	}
}
