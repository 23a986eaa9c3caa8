/*
 * Checks the character search. search drives the main menu to start SearchActivity and lays it out
 * at 480 by 800 so its list has child rows. next polls for the intent that starts a given screen,
 * and rows reads each row's texts and the green channel of its icon. The other test classes reuse
 * search and next. The tests cover a normal search, whose portraits differ by row and whose row
 * click opens the profile URL, and the direct mode, where an unknown name yields a single
 * no-results row.
 */
package com.syratec.android.wow.actsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
	}

	/** Types the name in the main menu and taps search (direct: after the probe, scraping without the relay). */
	public static SearchActivity search(String name, boolean direct) throws Exception {
		if (direct) {
			// Starting from the down state lets the wait below notice when the menu's probe has
			// written its result.
			WowPrefsActivity.setNetworkState(RuntimeEnvironment.getApplication(), TestNetwork.STATE_NETWORK_DOWN);
		}
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(1000);
		if (direct) {
			// the probe's thread stores the relay state last: wait for it before going direct
			for (int i = 0; i < 100 && WowPrefsActivity.getNetworkState(menu) != TestNetwork.STATE_NETWORK_OK; i++)
				Launcher.settle(100);
			TestNetwork.setUseProxyForDebug(menu);
		}
		((TextView) menu.findViewById(R.id.edit_char_name)).setText(name);
		menu.findViewById(R.id.button_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(menu, SearchActivity.class)).setup().get();
		Launcher.settle(2000);
		View root = search.getWindow().getDecorView();
		// A ListView creates its child rows only once it is measured and laid out, and rows reads
		// getChildAt, so this layout must come before any row check.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return search;
	}

	/** The next screen that from starts, waiting for it up to 10 s. */
	public static Intent next(Activity from, Class<?> screen) throws Exception {
		// An intent for another screen is discarded without a settle, so the next queued intent is
		// checked at once; only an empty queue waits 100.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
				return intent;
			if (intent == null)
				Launcher.settle(100);
		}
		throw new AssertionError("no " + screen.getSimpleName());
	}

	/** Texts of each row, and the green of its icon (the portraits are solid colours). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// When the adapter is a SingleLineAdapter, as for the no-results line, row 0 keeps its
			// icon under cell_icon; character rows use char_cell_icon.
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(i == 0 && list.getAdapter() instanceof SingleLineAdapter ? R.id.cell_icon : R.id.char_cell_icon)).getDrawable();
			// The green byte is taken as in ProfileActivityTest.green, e.g. 0xff3c8c28 gives 140.
			rows.add(Launcher.texts(row, new ArrayList<String>()) + " " + (icon.getBitmap().getPixel(2, 2) >> 8 & 0xff));
		}
		return rows;
	}

	@Test
	public void searchListsCharactersWithPortraitsAndRowOpensProfile() throws Exception {
		SearchActivity search = search("El", false);
		ListView list = (ListView) search.findViewById(R.id.list_char);
		// the portraits of the stand-in: Elandra green 140, Elarion 170
		assertEquals("[[Druid    Night Elf, Level, Level 85, Realm:, Stonebrook] 140, "
				+ "[Paladin    Human, Level, Level 85, Realm:, Stonebrook] 170]", rows(list).toString());
		// Row 1 is Elarion, whose profile URL must arrive in the "ex:url" extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Launcher.settle(500);
		assertEquals("http://eu.battle.net/wow/en/character/stonebrook/Elarion/",
				next(search, ProfileActivity.class).getStringExtra("ex:url"));
	}

	@Test
	public void directSearchShowsAlternatePortraitAndUnknownNameShowsNoResultsLine() throws Exception {
		// Brakk has no portrait: the alternate image (grey 128) replaces the horde logo
		SearchActivity search = search("brakk", true);
		assertEquals("[[Warrior    Orc, Level, Level 80, Realm:, Stonebrook] 128]",
				rows((ListView) search.findViewById(R.id.list_char)).toString());

		// The second search runs in direct mode again, through a new main menu.
		search = search("Nobody", true);
		ListView list = (ListView) search.findViewById(R.id.list_char);
		assertEquals("[[No results found] 0]", rows(list).toString());
		assertEquals("No results found", search.getTitle().toString());
	}
}
