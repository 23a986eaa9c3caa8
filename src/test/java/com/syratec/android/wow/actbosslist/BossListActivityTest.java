/*
 * Follows the path from the main menu to the dungeon list, the boss list and the map, in French.
 * It checks that the only dungeon of the second expansion group shows its name, its portrait and a
 * single boss, and that the boss's map opens three times running without finishing. It then draws
 * the map's positions layer into a bitmap and looks for a blue dot at each patrol point. NATIVE
 * graphics mode makes that drawing produce real pixels. The language set through Wow.setLang
 * outlives the test unless tearDown resets it to sys_lang.
 */
package com.syratec.android.wow.actbosslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.actdonjonlist.DonjonListActivity;
import com.syratec.android.wow.actmap.MapActivity;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossListActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@After
	public void tearDown() {
		Wow.setLang("sys_lang");
	}

	@Test
	public void dungeonRowShowsItsBossesAndABossOpensItsMap() throws Exception {
		// in French, whose map of this dungeon the database site lacks: the English one, at every opening
		Wow.setContext(RuntimeEnvironment.getApplication());
		Wow.setLang("fr_fr");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_donjon).performClick();
		DonjonListActivity donjons = Robolectric.buildActivity(DonjonListActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		// Frostfang Hold, only dungeon of the second expansion group
		ExpandableListView groups = (ExpandableListView) donjons.findViewById(R.id.profile_donjon_list);
		groups.expandGroup(1);
		// The click needs a view, so the child row is built from the adapter; flat position 2
		// counts group 0's header, group 1's header and then this child, with group 0 left
		// collapsed.
		groups.performItemClick(groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups), 2, 0);
		Launcher.settle(500);

		BossListActivity bosses = Robolectric.buildActivity(BossListActivity.class,
				shadowOf(donjons).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		assertEquals("Frostfang Hold", Launcher.texts(bosses.findViewById(R.id.profile_header_name), new ArrayList<String>()).get(0));
		assertNotNull(((ImageView) bosses.findViewById(R.id.profile_header_portrait)).getDrawable());
		ListView list = (ListView) bosses.findViewById(R.id.profile_news_list);
		assertEquals(1, list.getAdapter().getCount());
		MapActivity map = null;
		// Each pass clicks the single boss row, builds MapActivity from the intent that click
		// started, and fails with the pass number if that map finishes itself.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Launcher.settle(500);
			map = Robolectric.buildActivity(MapActivity.class, shadowOf(bosses).getNextStartedActivity()).setup().get();
			Launcher.settle(2000);
			assertFalse("opening " + (i + 1), map.isFinishing());
		}
		// The first two texts on the map screen must be the boss name and "-".
		assertEquals("[Frostfang Matriarch, -]", Launcher.texts(map.findViewById(R.id.map_header_name).getRootView(), new ArrayList<String>()).subList(0, 2).toString());
		assertTrue(map.findViewById(R.id.map_show_npc).isShown());
		// one dot on each of the three points of its patrol, on the map turned a quarter right
		Drawable positions = ((LayerDrawable) ((ImageView) map.findViewById(R.id.map_image)).getDrawable()).getDrawable(1);
		Bitmap drawn = Bitmap.createBitmap(positions.getBounds().width(), positions.getBounds().height(), Bitmap.Config.ARGB_8888);
		positions.draw(new Canvas(drawn));
		float[][] patrol = { { 30, 40 }, { 45, 70 }, { 62, 35 } };
		for (float[] p : patrol) {
			// Worked: turned a quarter right, point (a, b) lands at x = (100 - b)% of the width
			// and y = a% of the height, so (30, 40) sits at 60% across and 30% down; its blue must
			// be 200 give or take 10.
			int pixel = drawn.getPixel((int) ((100 - p[1]) * drawn.getWidth() / 100), (int) (p[0] * drawn.getHeight() / 100));
			assertEquals(200, Color.blue(pixel), 10);
		}
	}
}
