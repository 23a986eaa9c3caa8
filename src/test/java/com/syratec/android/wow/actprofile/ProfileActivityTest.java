/*
 * Checks the character profile screen. Opened from a search row, it shows the character's texts,
 * portrait, item icons, quality frames and power bar; its star adds the character to the region's
 * favorites and removes it again; its refresh and help menu items work. Opened directly, a
 * guildless character shows another portrait and rage, and a failed load hands over to
 * NoCharErrorActivity. setUp empties region 1's saved favorites so the star starts off. The static
 * helpers read the window texts, the green channel of an image view's bitmap, the resource a
 * drawable came from, and whether a profile is saved as a favorite.
 */
package com.syratec.android.wow.actprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.wow.Controller;
import com.syratec.android.wow.HelpActivity;
import com.syratec.android.wow.NoCharErrorActivity;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actsearch.SearchActivity;
import com.syratec.android.wow.actsearch.SearchActivityTest;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.common.leech.NoCache;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.metier.CharacterProfile;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

	/**
	 * Character URLs are built by appending a name and a slash, e.g. ARMORY + "Elandra/".
	 */
	static final String ARMORY = "http://eu.battle.net/wow/en/character/stonebrook/";

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
		Wow.setContext(RuntimeEnvironment.getApplication());
		// the favorites file of the region outlives a test
		FavoritesManager fm = FavoritesManager.getInstance();
		fm.loadRegion(RuntimeEnvironment.getApplication(), 1);
		fm.getCurrentFavorites().getProfiles().clear();
		fm.saveRegion(RuntimeEnvironment.getApplication(), 1);
	}

	static List<String> texts(Activity act) {
		return Launcher.texts(act.getWindow().getDecorView(), new ArrayList<String>());
	}

	/** Green of an image view's bitmap (the stand-in images are solid colours). */
	static int green(Activity act, int id) {
		// getPixel returns ARGB; shifting right by 8 and masking with 0xff keeps the green byte,
		// e.g. 0xff3c8c28 gives 0x8c = 140. The shift binds tighter than the mask, so no
		// parentheses are needed.
		return ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap().getPixel(2, 2) >> 8 & 0xff;
	}

	static int resource(Activity act, int id) {
		// The id is non-positive when the drawable was not inflated from a resource, so it matches
		// no R.drawable constant.
		return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean isFavorite(Activity act, CharacterProfile profile) {
		// Region 1 is reloaded first, so the check sees what the star saved to the file.
		FavoritesManager.getInstance().loadRegion(act, 1);
		return FavoritesManager.getInstance().getCurrentFavorites().isFavorite(profile, 1);
	}

	@Test
	public void searchRowOpensFilledProfileWhoseStarTogglesFavoriteAndRefreshReloads() throws Exception {
		SearchActivity search = SearchActivityTest.search("Elandra", false);
		ListView list = (ListView) search.findViewById(R.id.list_char);
		// The click starts ProfileActivity; next waits for that intent, and the profile is then
		// built from it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Launcher.settle(500);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
				SearchActivityTest.next(search, ProfileActivity.class)).setup().get();
		Launcher.settle(3000);
		String texts = texts(profile).toString();
		for (String s : new String[] { "Elandra, STONEBROOK, 85 Night Elf Druid", "<QUIET LANTERNS>",
				"Spell Power, 6021, Hit, 17.0%, Haste, 12.4%", "142315, 97844", "Average item level, 351",
				"Herbalism, 525, Alchemy, 510" })
			assertTrue(texts, texts.contains(s));
		// The last text on screen must not be a lone "-".
		assertFalse(texts, texts.endsWith(", -]"));
		// portrait, item icons and their quality frames, power bar colour
		assertEquals(140, green(profile, R.id.profile_header_portrait));
		assertEquals(60, green(profile, R.id.item_slot_0));
		assertEquals(R.drawable.frame_quality_4, resource(profile, R.id.item_frame_0));
		assertEquals(R.drawable.frame_quality_2, resource(profile, R.id.item_frame_7));
		assertEquals(R.drawable.char_mana_bck, shadowOf(profile.findViewById(R.id.profile_button_mana).getBackground()).getCreatedFromResId());
		assertEquals(180, green(profile, R.id.profile_button_metier_icon1));

		// the star adds the character to the favorites of the region, then removes it
		CharacterProfile elandra = new CharacterProfileDirect(new NoCache(), ARMORY + "Elandra/").call();
		assertEquals(android.R.drawable.star_big_off, resource(profile, R.id.icon_favorite));
		profile.findViewById(R.id.icon_favorite).performClick();
		Launcher.settle(500);
		assertTrue(isFavorite(profile, elandra));
		assertEquals(android.R.drawable.star_big_on, resource(profile, R.id.icon_favorite));
		profile.findViewById(R.id.icon_favorite).performClick();
		Launcher.settle(500);
		assertFalse(isFavorite(profile, elandra));
		assertEquals(android.R.drawable.star_big_off, resource(profile, R.id.icon_favorite));

		// the refresh menu item loads the page again and redraws
		((TextView) profile.findViewById(R.id.profile_header_name)).setText("");
		((ImageView) profile.findViewById(R.id.item_slot_0)).setImageBitmap(null);
		shadowOf(profile).clickMenuItem(R.id.menu_refresh);
		Launcher.settle(2000);
		assertEquals("Elandra", ((TextView) profile.findViewById(R.id.profile_header_name)).getText().toString());
		assertEquals(60, green(profile, R.id.item_slot_0));

		// the help item opens the help hub, and the language stays
		Wow.setLang("fr_fr");
		try {
			shadowOf(profile).clickMenuItem(R.id.menu_help);
			SearchActivityTest.next(profile, HelpActivity.class);
			assertEquals("fr_fr", Wow.getLocale());
		} finally {
			Wow.setLang("sys_lang");
		}
	}

	@Test
	public void directProfileOfGuildlessCharacterShowsAlternatePortraitAndRage() throws Exception {
		// This uses the same direct setting that SearchActivityTest.search applies in its direct
		// mode.
		TestNetwork.setUseProxyForDebug(RuntimeEnvironment.getApplication());
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
				Controller.getCharacterActivityIntent(RuntimeEnvironment.getApplication(), ARMORY + "Brakk/")).setup().get();
		Launcher.settle(3000);
		String texts = texts(profile).toString();
		assertTrue(texts, texts.contains("Brakk, STONEBROOK, 80 Orc Warrior") && texts.contains("Mining, 300"));
		// With no guild the guild button is gone, and with a single profession the second
		// profession button is gone.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_button_guild).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.profile_button_metier2).getVisibility());
		assertEquals(128, green(profile, R.id.profile_header_portrait));
		assertEquals(R.drawable.char_rage_bck, shadowOf(profile.findViewById(R.id.profile_button_mana).getBackground()).getCreatedFromResId());
	}

	@Test
	public void failedLoadOpensNoCharErrorAndClosesProfile() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
				Controller.getCharacterActivityIntent(RuntimeEnvironment.getApplication(), ARMORY + "Nobody/")).setup().get();
		Launcher.settle(2000);
		// The profile finishes itself after the failed load, so only the started error screen
		// remains to check.
		assertTrue(profile.isFinishing());
		NoCharErrorActivity error = Robolectric.buildActivity(NoCharErrorActivity.class,
				SearchActivityTest.next(profile, NoCharErrorActivity.class)).setup().get();
		// The message is read from the data last loaded into the error WebView.
		assertEquals("Character not found.", shadowOf((android.webkit.WebView) error.findViewById(R.id.error_message))
				.getLastLoadDataWithBaseURL().data);
	}
}
