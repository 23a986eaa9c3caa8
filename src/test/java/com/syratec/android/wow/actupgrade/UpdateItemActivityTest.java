/*
 * Checks the upgrade flow of an owned item. An ItemActivity opened with an item URL and an owner
 * profile offers a speciality dialog; each choice starts UpdateItemActivity with a speciality
 * extra, and the upgrades listed depend on that speciality. A row of the list opens the better
 * item. rows turns each adapter row into its texts by asking the adapter for views rather than
 * reading children, so no layout is needed.
 */
package com.syratec.android.wow.actupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.syratec.android.wow.R;
import com.syratec.android.wow.actitem.ItemActivity;
import com.syratec.common.leech.NoCache;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.leech.CharacterProfileDirect;

@RunWith(HostRunner.class)
public class UpdateItemActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void ownedItemUpgradeListsBetterItemsForTheChosenSpecialityAndOneOpensItsItem() throws Exception {
		// Elandra's robe, as her items list opens it
		Intent intent = new Intent().putExtra("ex:url", "http://eu.battle.net/wow/en/item/61003").putExtra("ex:own",
				new CharacterProfileDirect(new NoCache(), "http://eu.battle.net/wow/en/character/stonebrook/Elandra/").call());
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		Launcher.settle(2000);
		item.findViewById(R.id.item_upgrade).performClick();
		Launcher.settle(500);

		// the druid's specialities
		ViewGroup specs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_name).getParent().getParent();
		assertEquals("[Balance (DPS), Feral (DPS), Feral (Tank), Restoration (Healing)]",
				Launcher.texts(specs, new ArrayList<String>()).toString());
		// Each of the four speciality rows must carry an icon bitmap.
		for (int i = 0; i < 4; i++)
			assertNotNull(((BitmapDrawable) ((ImageView) specs.getChildAt(i).findViewById(R.id.item_icon)).getDrawable()).getBitmap());
		// Child 3 is Restoration (Healing), whose extra value is "resto".
		specs.getChildAt(3).performClick();
		Intent chosen = shadowOf(item).getNextStartedActivity();
		assertEquals("resto", chosen.getStringExtra(UpdateItemActivity.EXTRA_SPECIALITY));

		UpdateItemActivity upgrade = Robolectric.buildActivity(UpdateItemActivity.class, chosen).setup().get();
		Launcher.settle(2000);
		ListView list = (ListView) upgrade.findViewById(R.id.profile_upgrade_list);
		assertEquals("[[Vestment of Deep Roots, 378, Crafted : Leatherworking], "
				+ "[Robe of Rising Tides, 372, Heroic, Warden Sylvath - Hollow Reach (H)]]", rows(list));

		// a tank weighs other stats
		specs.getChildAt(2).performClick();
		UpdateItemActivity tank = Robolectric.buildActivity(UpdateItemActivity.class,
				shadowOf(item).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		assertEquals("[[Frayed Brook Tunic, 333, Vendor], [Vestment of Deep Roots, 378, Crafted : Leatherworking], "
				+ "[Robe of Rising Tides, 372, Heroic, Warden Sylvath - Hollow Reach (H)]]",
				rows((ListView) tank.findViewById(R.id.profile_upgrade_list)));

		// list is still the restoration list, so row 1 is Robe of Rising Tides, and the click
		// makes the upgrade screen start ItemActivity.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ItemActivity better = Robolectric.buildActivity(ItemActivity.class,
				shadowOf(upgrade).getNextStartedActivity()).setup().get();
		Launcher.settle(2000);
		assertEquals("Robe of Rising Tides", Launcher.texts(better.findViewById(R.id.cell_item_name), new ArrayList<String>()).get(0));
	}

	/**
	 * Each entry is the list of one row's texts, so the result prints as a list of lists.
	 */
	static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(Launcher.texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()).toString());
		return rows.toString();
	}
}
