/*
 * Opens an item page by its URL, follows its source block to the map, and checks the header, the
 * NPC toggle and a red target drawn near the boss's one position. A second test calls
 * MapPositionDirect with NoCache on an NPC page and checks the model type read from it. Pixels
 * come from drawing layer 1 of the map image into a bitmap, which NATIVE graphics mode makes real.
 */
package com.syratec.android.wow.actmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.syratec.android.wow.R;
import com.syratec.android.wow.actitem.ItemActivity;
import com.syratec.common.leech.NoCache;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.MapPositionDirect;
import com.syratec.wow.metier.MapPosition;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void itemSourceOpensTheMapWithItsBossPositionDrawn() throws Exception {
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
				new Intent().putExtra("ex:url", "http://eu.battle.net/wow/en/item/61003")).setup().get();
		Launcher.settle(2000);
		item.findViewById(R.id.item_source_bloc).performClick();
		Launcher.settle(500);

		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		assertEquals("Robe of the Brook", Launcher.texts(map.findViewById(R.id.map_header_name), new ArrayList<String>()).get(0));
		assertEquals("Warden Sylvath", Launcher.texts(map.findViewById(R.id.map_header_target), new ArrayList<String>()).get(0));
		assertTrue(map.findViewById(R.id.map_show_npc).isShown());
		// a target around its one position (48.5, 52), on the map turned a quarter right
		Drawable position = ((LayerDrawable) ((ImageView) map.findViewById(R.id.map_image)).getDrawable()).getDrawable(1);
		Bitmap drawn = Bitmap.createBitmap(position.getBounds().width(), position.getBounds().height(), Bitmap.Config.ARGB_8888);
		position.draw(new Canvas(drawn));
		// Worked: with the quarter turn right, position (48.5, 52) lands at x = (100 - 52)% = 48%
		// of the width and y = 48.5% of the height.
		int x = (int) (48 * drawn.getWidth() / 100f), y = (int) (48.5f * drawn.getHeight() / 100), red = 0;
		// Scans ten pixels on the diagonal, 10 to 19 pixels right and down of that point, keeping
		// the largest red minus green; the target must push it above 150.
		for (int d = 10; d < 20; d++)
			red = Math.max(red, Color.red(drawn.getPixel(x + d, y + d)) - Color.green(drawn.getPixel(x + d, y + d)));
		assertTrue(red > 150);
	}

	@Test
	public void npcPageOfACreatureGivesCreatureModel() throws Exception {
		// Called directly on the test thread, outside any activity, with NoCache passed in.
		MapPosition creature = new MapPositionDirect(new NoCache(), "http://en.wowhead.com/npc=52011").call();
		assertEquals(8, creature.getModelType());
	}
}
