/*
 * Checks how the network state is stored. With the state set to down, opening the main menu runs a
 * probe that stores STATE_NETWORK_OK and makes mustUseProxy true. A new TestNetwork is then
 * started, and its direct check is handed a page by hand; afterwards the state is
 * STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE and mustUseProxy is false.
 */
package com.syratec.android.wow.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class TestNetworkTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void mainMenuProbeStoresRelayAndAPageWithoutTheMarkerFallsBackToDirect() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Starting from down shows that the menu's probe is what writes OK.
		WowPrefsActivity.setNetworkState(app, TestNetwork.STATE_NETWORK_DOWN);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Launcher.settle(1500);
		assertEquals(TestNetwork.STATE_NETWORK_OK, WowPrefsActivity.getNetworkState(app));
		assertEquals(true, TestNetwork.mustUseProxy(app, true));

		// the vendor's probe answers another page: the game's site is tried
		TestNetwork test = new TestNetwork();
		test.startTest(app);
		Launcher.settle(1500);
		// The page is given straight to the download callback, with null as the second argument.
		test.new DirectNetworkTest().downloadComplete(new ByteArrayInputStream("<html>Gateway</html>".getBytes()), null);
		Launcher.settle(1500);
		assertEquals(TestNetwork.STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE, WowPrefsActivity.getNetworkState(app));
		assertEquals(false, TestNetwork.mustUseProxy(app, true));
	}
}
