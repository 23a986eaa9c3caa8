/*
 * Checks the news screen reached from a character profile: it lists feed rows with their colours
 * and icons, toggles the subscription bell, and opens an item from a loot row. setUp starts
 * WebStandIn, fixes region 1 and the app context, then empties and saves that region's news
 * subscriptions. icon turns an image view's drawable into a comparable string: the resource entry
 * name when the drawable came from a resource, otherwise the bitmap's width. The profile and item
 * screens come from ItemActivityTest's helpers, which tap a view and build the activity it
 * started.
 */
package com.syratec.android.wow.actnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actitem.ItemActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actprofileitems.ItemActivityTest;
import com.syratec.android.wow.service.news.NewsFavoritesManager;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class NewsActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
		Wow.setContext(RuntimeEnvironment.getApplication());
		// the subscriptions file outlives a test
		NewsFavoritesManager.getInstance().loadRegion(RuntimeEnvironment.getApplication(), 1);
		// Clearing the loaded profiles and saving them back writes an empty list for region 1, so
		// the bell below starts at notification_off.
		NewsFavoritesManager.getInstance().getCurrentFavorites().getProfiles().clear();
		NewsFavoritesManager.getInstance().saveRegion(RuntimeEnvironment.getApplication(), 1);
	}

	/**
	 * A drawable not inflated from a resource has a non-positive created-from id, so it is treated
	 * as a BitmapDrawable and described by width, e.g. "bitmap 8"; any other drawable type would
	 * throw ClassCastException in the cast.
	 */
	String icon(NewsActivity news, ImageView v) {
		Drawable d = v.getDrawable();
		int res = shadowOf(d).getCreatedFromResId();
		return res > 0 ? news.getResources().getResourceEntryName(res) : "bitmap " + ((BitmapDrawable) d).getBitmap().getWidth();
	}

	@Test
	public void profileNewsShowFeedRowsLootRowOpensItemAndBellSubscribes() throws Exception {
		ProfileActivity profile = ItemActivityTest.profile("Elandra");
		NewsActivity news = ItemActivityTest.open(profile, profile.findViewById(R.id.profile_button_news), NewsActivity.class);

		ListView list = (ListView) news.findViewById(R.id.profile_news_list);
		// icons load in the background: rows shown once before
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			list.getAdapter().getView(i, null, list);
		// The settle gives the icon loads started by the first pass time to finish, so the second
		// pass reads finished rows.
		Launcher.settle(1000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.cell_news_name);
			// Only spans[0], the first coloured span of the name, is recorded; a name with no
			// ForegroundColorSpan would throw ArrayIndexOutOfBoundsException here.
			ForegroundColorSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
			// Integer.toHexString prints the ARGB colour without a prefix, e.g. 0xff0070dd becomes
			// "ff0070dd".
			rows.add(Launcher.texts(row, new ArrayList<String>()) + " " + Integer.toHexString(spans[0].getForegroundColor())
					+ " " + icon(news, (ImageView) row.findViewById(R.id.cell_news_icon)));
		}
		// the template's names in the item's quality colour (a loot) or the name colour, the step in its own colour
		assertEquals("[[Obtained Robe of the Brook., 12/14/2026] ff0070dd bitmap 8, "
				+ "[Defeated Warden Sylvath in Hollow Reach., 12/14/2026] ffffb100 news_bosskill, "
				+ "[Earned the achievement Lantern Bearer for 10 points., 12/13/2026] ffffb100 bitmap 8, "
				+ "[Completed step Hollow Reach of the achievement Dungeon Delver., 12/12/2026] fffef092 news_step, "
				+ "[Purchased Treads of Fallen Leaves., 12/10/2026] ffffb100 bitmap 8]", rows.toString());

		ImageView bell = (ImageView) news.findViewById(R.id.icon_favorite);
		assertEquals("notification_off", icon(news, bell));
		// Each click flips the bell, so after two clicks it is back at notification_off before the
		// loot row is opened.
		bell.performClick();
		Launcher.settle(1000);
		assertEquals("notification_on", icon(news, bell));
		bell.performClick();
		Launcher.settle(1000);
		assertEquals("notification_off", icon(news, bell));

		// Row 0 is the loot row; the click starts ItemActivity, and open is passed a null view so
		// it only settles and builds the started screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ItemActivity item = ItemActivityTest.open(news, null, ItemActivity.class);
		// no owner: no upgrade; a chest: no 3D; its first source
		assertEquals("[Robe of the Brook, Chest, Leather, Dropped by, Warden Sylvath, Hollow Reach, 12%]",
				Launcher.texts(item.getWindow().getDecorView(), new ArrayList<String>()).toString());
		// tooltip reads the HTML last loaded into the item web view.
		assertTrue(ItemActivityTest.tooltip(item).contains("Item Level 346"));
	}
}
