/*
 * Checks the favorites list. Two characters are starred through their profile screens; the main
 * menu's favorites button opens FavoriteActivity listing both with icons; a tap starts a profile;
 * and the first entry of a row's context menu removes that character from both the list and the
 * saved file. setUp empties region 1's saved favorites first. star opens a profile and taps its
 * star, and rows lays the window out and reads the first text of each child row.
 */
package com.syratec.android.wow.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syratec.android.wow.Controller;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actsearch.SearchActivityTest;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class FavoriteActivityTest {

	static final String ARMORY = "http://eu.battle.net/wow/en/character/stonebrook/";

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		WowPrefsActivity.setRegion(app, 1);
		Wow.setContext(app);
		// the favorites file of the region outlives a test (FavoritesManager keeps its folder)
		FavoritesManager fm = FavoritesManager.getInstance();
		fm.loadRegion(app, 1);
		fm.getCurrentFavorites().getProfiles().clear();
		fm.saveRegion(app, 1);
	}

	/** Opens the profile as a search row does and taps its star. */
	static void star(String name) throws Exception {
		Intent intent = Controller.getCharacterActivityIntent(RuntimeEnvironment.getApplication(), ARMORY + name + "/");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		// The settle lets the profile load before its star is tapped. The tap adds the character
		// only because setUp emptied the favorites; on an already starred profile it removes it,
		// as ProfileActivityTest shows.
		Launcher.settle(2000);
		profile.findViewById(R.id.icon_favorite).performClick();
	}

	/** First text of each row shown. */
	static List<String> rows(ListView list) {
		// The whole window is measured and laid out because the ListView creates child rows only
		// after layout; rows can be called again after a change to see the redrawn list.
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(Launcher.texts(list.getChildAt(i), new ArrayList<String>()).get(0));
		return rows;
	}

	@Test
	public void favoritesButtonListsStarredCharactersOpensOneAndRemovesOne() throws Exception {
		star("Elandra");
		star("Elarion");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(1000);
		menu.findViewById(R.id.menu_fav).performClick();
		FavoriteActivity favs = Robolectric.buildActivity(FavoriteActivity.class, SearchActivityTest.next(menu, FavoriteActivity.class)).setup().get();
		Launcher.settle(1000);
		ListView list = (ListView) favs.findViewById(R.id.list_fav);
		List<String> rows = rows(list);
		assertEquals(2, rows.size());
		// The order of the rows is not fixed by the test, so Elandra's position is looked up
		// before the click.
		assertTrue(rows.contains("Elandra") && rows.contains("Elarion"));
		for (int i = 0; i < 2; i++)
			assertNotNull(((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(R.id.char_cell_icon)).getDrawable()).getBitmap());

		// a tap opens the profile
		int elandra = rows.indexOf("Elandra");
		// The row id comes from the adapter at the same position, as a real tap would pass it.
		list.performItemClick(list.getChildAt(elandra), elandra, list.getItemIdAtPosition(elandra));
		Intent open = SearchActivityTest.next(favs, ProfileActivity.class);
		assertEquals(ARMORY + "Elandra/", open.getStringExtra("ex:url"));

		// the context menu removes one, in the list and in the saved file
		list.getChildAt(elandra).performLongClick();
		// Item 0 of the context dialog is the removal entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Launcher.settle(500);
		assertEquals("[Elarion]", rows(list).toString());
		// Reloading region 1 from the file checks that the removal was saved, not only shown.
		FavoritesManager.getInstance().loadRegion(favs, 1);
		assertEquals(1, FavoritesManager.getInstance().getCurrentFavorites().getProfiles().size());
	}
}
