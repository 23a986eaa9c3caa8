package com.syratec.wow.leech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.syratec.common.leech.LeechService;
import com.syratec.common.leech.NoCache;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.metier.Item;

@RunWith(HostRunner.class)
public class ItemDirectTest {

	static final String ARMORY = "http://eu.battle.net/wow/en/";

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void weaponPageStopsItsTrailAtTheSubClass() throws Exception {
		// a weapon's trail stops at its sub-class: slot 200, no type
		Item staff = new ItemDirect(new NoCache(), ARMORY + "item/61004").call();
		assertEquals("200 Staves true", staff.getSlot() + " " + staff.getSlotName() + " " + staff.isWeapon());
		// For a weapon the item page's trail has no inventory-type entry, so no type is read.
		assertNull(staff.getType());
	}

	@Test(expected = LeechService.NetworkException.class)
	public void missingItemPageFailsAsNetworkError() throws Exception {
		// the armory answers 404 for an unknown item
		new ItemDirect(new NoCache(), ARMORY + "item/999999").call();
	}
}
