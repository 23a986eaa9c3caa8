/*
 * Checks the equipped-items screen of a profile and the item detail it opens, and provides helpers
 * that the news and profile tests reuse. profile builds a ProfileActivity for a stonebrook
 * character URL and settles. open taps a view when one is given, builds the activity that the
 * source started next, and settles again. tooltip reads the HTML last loaded into the item web
 * view. The test records each row's texts, name colour, frame resource and whether its icon equals
 * the inv_unknown bitmap, then opens the first row's detail.
 */
package com.syratec.android.wow.actprofileitems;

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

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class ItemActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
		Wow.setContext(RuntimeEnvironment.getApplication());
	}

	/** The profile as a search row opens it, once loaded. */
	public static ProfileActivity profile(String name) throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Controller.getCharacterActivityIntent(
				RuntimeEnvironment.getApplication(), "http://eu.battle.net/wow/en/character/stonebrook/" + name + "/")).setup().get();
		Launcher.settle(3000);
		return profile;
	}

	/** Taps the view, then builds the screen that it opened. */
	public static <T extends Activity> T open(Activity from, View v, Class<T> screen) throws Exception {
		// A null view means the caller has already triggered the start, e.g. by performItemClick.
		if (v != null)
			v.performClick();
		Launcher.settle(500);
		// getNextStartedActivity takes the oldest started intent off the queue, so each call sees
		// the next one.
		T to = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		return to;
	}

	@Test
	public void profileItemsShowEquippedItemsAndRowOpensItsDetail() throws Exception {
		ProfileActivity profile = profile("Elandra");
		ItemActivity items = open(profile, profile.findViewById(R.id.profile_button_item), ItemActivity.class);

		ListView list = (ListView) items.findViewById(R.id.profile_item_list);
		// Comparing each icon with sameAs against this bitmap shows whether it is still the
		// inv_unknown image; false means another image was loaded.
		Bitmap unknown = ((BitmapDrawable) items.getResources().getDrawable(R.drawable.inv_unknown)).getBitmap();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.cell_item_name);
			int frame = shadowOf(((ImageView) row.findViewById(R.id.cell_item_frame)).getDrawable()).getCreatedFromResId();
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.cell_item_icon)).getDrawable();
			// The name colour is printed as ARGB hex, e.g. 0xffa335ee becomes "ffa335ee".
			rows.add(Launcher.texts(row, new ArrayList<String>()) + " " + Integer.toHexString(name.getCurrentTextColor())
					+ " " + items.getResources().getResourceEntryName(frame) + " " + icon.getBitmap().sameAs(unknown));
		}
		// names in their quality's colour and frame, the icons from the site
		assertEquals("[[Lanternlight Circlet, 359, HEAD, +60 Intellect] ffa335ee frame_quality_4 false, "
				+ "[Mantle of Quiet Dusk, 359, SHOULDER] ffa335ee frame_quality_4 false, "
				+ "[Robe of the Brook, 346, CHEST] ff0070dd frame_quality_3 false, "
				+ "[Treads of Fallen Leaves, 333, FEET] ff1eff00 frame_quality_2 false, "
				+ "[Thornwood Staff, 359, TWO-HAND] ffa335ee frame_quality_4 false]", rows.toString());

		// Even with a null view, the click still reaches the list's listener with position 0, the
		// head piece.
		list.performItemClick(null, 0, 0);
		// The class name is fully qualified because this package has its own ItemActivity, the
		// items list; the detail screen is actitem's.
		com.syratec.android.wow.actitem.ItemActivity item = open(items, null, com.syratec.android.wow.actitem.ItemActivity.class);
		// worn: its owner and the upgrade; a head piece: the 3D button
		assertEquals("[Lanternlight Circlet, 359, <Elandra>, Head, Leather, Find an upgrade, 3D]",
				Launcher.texts(item.getWindow().getDecorView(), new ArrayList<String>()).toString());
		assertEquals(0xffa335ee, ((TextView) item.findViewById(R.id.cell_item_name)).getCurrentTextColor());
		assertFalse(((BitmapDrawable) ((ImageView) item.findViewById(R.id.cell_item_icon)).getDrawable()).getBitmap().sameAs(unknown));
		// the profile's tooltip, without its last lines
		String html = tooltip(item);
		// The tooltip is passed as the message, so a failing check prints the whole HTML.
		assertTrue(html, html.contains("item.css") && html.contains("Item Level 359") && !html.contains("Sell Price"));
	}

	public static String tooltip(Activity item) {
		return shadowOf((WebView) item.findViewById(R.id.item_webview)).getLastLoadDataWithBaseURL().data;
	}
}
