package com.syratec.android.wow.actdonjonlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.metier.Donjon;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonjonListActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void dungeonButtonListsDungeonsAndRaidsGroupedByExpansion() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_donjon).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		DonjonListActivity list = Robolectric.buildActivity(DonjonListActivity.class, intent).setup().get();
		Launcher.settle(2000);

		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.profile_donjon_list);
		ExpandableListAdapter groups = view.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			shown.add(Launcher.texts(groups.getGroupView(g, true, null, view), new ArrayList<String>()).toString());
			for (int c = 0; c < groups.getChildrenCount(g); c++)
				shown.add(((Donjon) groups.getChild(g, c)).getName());
		}
		// the raid joins the dungeon of its expansion
		assertEquals("[[Cataclysm], Hollow Reach, Ember Vaults, [Wrath of the Lich King], Frostfang Hold]", shown.toString());
		// Frostfang Hold's icon, fetched once its row is shown
		groups.getChildView(1, 0, true, null, view);
		Launcher.settle(1000);
		ImageView icon = (ImageView) groups.getChildView(1, 0, true, null, view).findViewById(R.id.cell_donjon_icon);
		assertEquals(0xf7, Color.blue(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(18, 18)), 12);
	}
}
