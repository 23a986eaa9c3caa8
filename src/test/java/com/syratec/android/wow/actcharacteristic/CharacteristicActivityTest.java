/*
 * Opens Elandra's profile through helpers from ItemActivityTest and follows its characteristics
 * button. It then flattens the expandable list into one text list per row, a group header followed
 * by its children, for every group. Setup starts WebStandIn, stores region 1 and gives Wow the
 * application before any screen is built.
 */
package com.syratec.android.wow.actcharacteristic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actprofileitems.ItemActivityTest;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class CharacteristicActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
		Wow.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void profileCharacteristicsShowEachCategoryWithItsValues() throws Exception {
		ProfileActivity profile = ItemActivityTest.profile("Elandra");
		CharacteristicActivity carac = ItemActivityTest.open(profile, profile.findViewById(R.id.profile_button_carac),
				CharacteristicActivity.class);

		ExpandableListView view = (ExpandableListView) carac.findViewById(R.id.profile_characteristic_list);
		ExpandableListAdapter groups = view.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			// Group and child views are built straight from the adapter with no view to reuse, so
			// every row is listed whether its group is expanded or not.
			shown.add(Launcher.texts(groups.getGroupView(g, true, null, view), new ArrayList<String>()).toString());
			for (int c = 0; c < groups.getChildrenCount(g); c++)
				shown.add(Launcher.texts(groups.getChildView(g, c, false, null, view), new ArrayList<String>()).toString());
		}
		// the base category first
		assertEquals("[[Base], [Strength, 98], [Agility, 112], [Stamina, 7121], [Intellect, 5432], [Spirit, 1340], [Spell], "
				+ "[Spell Power, 6021], [Haste, 12.4%], [Crit, 14.2%], [Defense], [Armor, 9870], [Resilience, 0]]", shown.toString());
	}
}
