package com.syratec.wow.leech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.syratec.common.leech.NoCache;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.metier.Item;
import com.syratec.wow.metier.NewsInfo;

@RunWith(HostRunner.class)
public class ItemAndNewsDirectTest {

	static final String ARMORY = "http://eu.battle.net/wow/en/";

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void feedRowsGetTheirTypeTemplateAndLinks() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (NewsInfo n : new NewsInfoDirect(new NoCache(), ARMORY + "character/stonebrook/Elandra/feed").call())
			rows.add(n.getType() + " " + n.getDescription() + " " + n.getObjectName() + " " + n.getStepName() + " "
					+ n.getIconName() + " " + n.getItemId() + " " + n.getItemQuality() + " " + n.getDate());
		assertEquals("[0 Obtained __N__. Robe of the Brook null inv_chest_01 61003 3 12/14/2026, "
				+ "1 Defeated __N__ in Hollow Reach. Warden Sylvath null achievement_boss_sylvath 0 0 12/14/2026, "
				// the achievement's detail is cut off the template
				+ "2 Earned the achievement __N__ for 10 points. Lantern Bearer null achievement_lantern 0 0 12/13/2026, "
				+ "3 Completed step __S__ of the achievement __N__. Dungeon Delver Hollow Reach achievement_dungeon_delver 0 0 12/12/2026, "
				+ "4 Purchased __N__. Treads of Fallen Leaves null inv_boots_01 0 0 12/10/2026]", rows.toString());
	}

	@Test
	public void itemPageGivesSlotTypeWeaponAndFirstSource() throws Exception {
		Item helm = new ItemDirect(new NoCache(), ARMORY + "item/61001").call();
		assertEquals("Lanternlight Circlet 4 1 Head Leather false inv_helm_01 /wow/en/item/61001 null", helm.getName() + " "
				+ helm.getQuality() + " " + helm.getSlot() + " " + helm.getSlotName() + " " + helm.getType() + " "
				+ helm.isWeapon() + " " + helm.getIconName() + " " + helm.getUrl() + " " + helm.getSources());
		// a weapon's trail stops at its sub-class: slot 200, no type
		Item staff = new ItemDirect(new NoCache(), ARMORY + "item/61004").call();
		assertEquals("200 Staves true", staff.getSlot() + " " + staff.getSlotName() + " " + staff.isWeapon());
		assertNull(staff.getType());

		Item robe = new ItemDirect(new NoCache(), ARMORY + "item/61003").call();
		Item.Source s = robe.getSources().get(0);
		assertEquals("dropCreatures Dropped by npc 52001 Warden Sylvath Hollow Reach 5501 12% 3", robe.getSourceType() + " "
				+ robe.getSourceTypeDesc() + " " + s.getType() + " " + s.getId() + " " + s.getName() + " " + s.getLocation()
				+ " " + s.getZone() + " " + s.getFrequencyDesc() + " " + s.getFrequencyColor());
	}
}
