package com.syratec.android.wow.toon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.opengles.GL10;

import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Toon3DViewActivity;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actitem.ItemActivity;
import com.syratec.android.wow.actmap.MapActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actdonjonlist.DonjonListActivityTest.CountingProxy;
import com.syratec.android.wow.actsearch.SearchActivityTest;
import com.syratec.android.wow.toon2.background.Scene;
import com.syratec.android.wow.toon2.preload.PreloadActivity;
import com.syratec.android.wow.toon2.render.ToonRenderer;
import com.syratec.stubs.gl.StubGL10;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Toon3DViewTest {

	static final String MODELS = "http://static.wowhead.com/modelviewer/";
	static final File SCREENSHOT = new File("/mnt/sdcard/com.syratec.android.wow/screenshot.jpg");

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		WowPrefsActivity.setRegion(RuntimeEnvironment.getApplication(), 1);
		Wow.setContext(RuntimeEnvironment.getApplication());
	}

	/** The 3D screen shown, destroyed after the test so that no render thread outlives it. */
	static ActivityController<Toon3DViewActivity> screen;

	@After
	public void tearDown() {
		if (screen != null && !screen.get().isDestroyed())
			screen.pause().stop().destroy();
		screen = null;
	}

	/** Shows the 3D screen, waits up to 10 s for its model and parts (the triangles drawn stop growing), then counts anew. */
	static ActivityController<Toon3DViewActivity> view3D(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(Toon3DViewActivity.class, intent).setup();
		for (int i = 0, last = -1, now; i < 40 && ((now = polygons()) == 0 || now != last); i++, last = now)
			Launcher.settle(100);
		StubGL10.sceneDraws = StubGL10.modelDraws = StubGL10.frames = 0;
		Launcher.settle(500);
		return screen;
	}

	/** Poses of the models drawn during ms. */
	static Set<Long> poses(long ms) throws Exception {
		Set<Long> poses = new HashSet<Long>();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(40))
			poses.add(StubGL10.pose);
		return poses;
	}

	/** Triangles of the models in a frame (the most counted while frames go by). */
	static int polygons() throws Exception {
		int polygons = 0;
		for (int i = 0; i < 20; i++, Thread.sleep(7))
			polygons = Math.max(polygons, ToonRenderer.polygon_count);
		return polygons;
	}

	/** A tap on the GL view (down, up, then the quiet gap that ends a tap sequence). */
	static void tap(Activity view) throws Exception {
		View gl = ((ViewGroup) view.findViewById(R.id.toon_block)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		Launcher.settle(500);
	}

	/** White text at the top of the frame read back (the clear colour), the logo at the bottom centre. */
	static boolean textAndLogo(Bitmap shot) {
		int w = shot.getWidth(), h = shot.getHeight(), white = 0;
		for (int x = 0; x < w; x++)
			for (int y = 0; y < 75; y++)
				white += Color.red(shot.getPixel(x, y)) > 200 && Color.green(shot.getPixel(x, y)) > 200 ? 1 : 0;
		int logo = shot.getPixel(w / 2, h - 150), back = shot.getPixel(2, h / 3);
		return white > 50 && Math.abs(Color.red(logo) - Color.red(back)) + Math.abs(Color.green(logo) - Color.green(back))
				+ Math.abs(Color.blue(logo) - Color.blue(back)) > 60;
	}

	static boolean shown(Activity view, int id) {
		return view.findViewById(id).isShown();
	}

	@Test
	public void profile3DButtonPreloadsEquippedCharacterThatAnimatesAndSharesScreenshot() throws Exception {
		// no room for the download cache: each texture asked is downloaded
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "net").createNewFile();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Controller.getCharacterActivityIntent(
				RuntimeEnvironment.getApplication(), "http://eu.battle.net/wow/en/character/stonebrook/Elandra/")).setup().get();
		Launcher.settle(3000);
		profile.findViewById(R.id.profile_button_3d).performClick();
		CountingProxy proxy = new CountingProxy(false);
		ActivityController<Toon3DViewActivity> controller;
		try {
			PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class, SearchActivityTest.next(profile, PreloadActivity.class)).setup().get();
			Intent intent = SearchActivityTest.next(preload, Toon3DViewActivity.class);
			assertTrue(Launcher.texts(preload.findViewById(R.id.preload_value), new ArrayList<String>()).get(0).matches("\\d+%"));
			controller = view3D(intent);
		} finally {
			proxy.stop();
		}
		// the skin, face and hair textures downloaded once
		for (String texture : new String[] { "skin1", "face1", "hair2" })
			assertEquals(proxy.asked.toString(), 1, (int) proxy.asked.get(MODELS + "textures/char/" + texture + ".png"));
		Toon3DViewActivity view = controller.get();
		// floor and shadow then background cylinder; body, boots, long hair (style 1 on the profile page), robe,
		// helm, shoulders and staff: 17 boxes
		assertEquals(3 * StubGL10.frames, StubGL10.sceneDraws, 3);
		assertEquals(7 * StubGL10.frames, StubGL10.modelDraws, 7);
		assertEquals(17 * 12, polygons());
		assertEquals(1, poses(300).size());
		// the loader replaces the scene while the textures of the one before load: the next frame loads the new one's
		final ToonRenderer renderer = ToonRenderer.getInstance();
		renderer.scene = new Scene() {
			@Override
			public void loadTextures(GL10 gl, Toon3DViewActivity context) {
				super.loadTextures(gl, context);
				renderer.load(true);
			}
		};
		StubGL10.sceneDraws = StubGL10.frames = 0;
		Launcher.settle(500);
		assertEquals(3 * StubGL10.frames, StubGL10.sceneDraws, 3);

		tap(view);
		assertTrue(shown(view, R.id.toon_screenshot) && shown(view, R.id.toon_walk));
		for (int id : new int[] { R.id.toon_walk, R.id.toon_dance, R.id.toon_roar }) {
			view.findViewById(id).performClick();
			assertTrue(poses(600).size() > 3);
		}
		Launcher.settle(5000);
		assertTrue(Launcher.texts(view.findViewById(R.id.toon_fps), new ArrayList<String>()).get(0).matches("FPS:\\d+"));

		// share five times (the logo stays usable): a JPEG, then the share chooser; back from it, the whole scene
		for (int i = 0; i < 5; i++) {
			SCREENSHOT.delete();
			view.findViewById(R.id.toon_screenshot).performClick();
			byte[] jpeg = Files.readAllBytes(SCREENSHOT.toPath());
			assertTrue(textAndLogo(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(view).getNextStartedActivity().getAction());
			resumeDrawsWholeScene(controller.pause());
		}
		SCREENSHOT.delete();
		SCREENSHOT.getParentFile().delete();
		tap(view);
		assertTrue(!shown(view, R.id.toon_screenshot) && !shown(view, R.id.toon_walk));
	}

	@Test
	public void item3DButtonShowsItemOverSkyAndGroundWithSensorCameraAndChosenConfig() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("dynamic_camera", true).putBoolean("fix_galaxy", true).commit();
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
				new Intent().putExtra("ex:url", "http://eu.battle.net/wow/en/item/61001")).setup().get();
		Launcher.settle(2000);
		item.findViewById(R.id.item_3D).performClick();
		ActivityController<Toon3DViewActivity> controller = view3D(SearchActivityTest.next(item, Toon3DViewActivity.class));
		// sky, ground and shadow; the helm alone
		assertEquals(3 * StubGL10.frames, StubGL10.sceneDraws, 3);
		assertEquals(StubGL10.frames, StubGL10.modelDraws, 1);
		assertEquals(12, polygons());
		tap(controller.get());
		assertTrue(shown(controller.get(), R.id.toon_zoom_plus) && !shown(controller.get(), R.id.toon_walk));
		// the sensor camera listens while shown, and no longer once paused
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// no frame while paused; on resume a new context draws the scene again; once stopped, the render thread ends
		int frames = StubGL10.frames;
		Launcher.settle(300);
		assertEquals(frames, StubGL10.frames);
		resumeDrawsWholeScene(controller);
		controller.pause().stop();
		assertFalse(renderThreadAlive());
	}

	/** Resumes the paused screen: a new context draws its whole scene (the three parts each frame) in the frames after. */
	static void resumeDrawsWholeScene(ActivityController<Toon3DViewActivity> controller) throws Exception {
		controller.resume();
		StubGL10.sceneDraws = StubGL10.frames = 0;
		for (int i = 0; i < 50 && StubGL10.frames <= 10; i++)
			Launcher.settle(100);
		assertTrue(StubGL10.sceneDraws + " scenes in " + StubGL10.frames + " frames",
				StubGL10.frames > 10 && StubGL10.sceneDraws >= 3 * StubGL10.frames - 3);
	}

	static boolean renderThreadAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("GLThread"))
				return true;
		return false;
	}

	@Test
	public void map3DButtonShowsEquippedNpcThatRoarsOnTap() throws Exception {
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
				new Intent().putExtra("ex:url", "http://eu.battle.net/wow/en/item/61003")).setup().get();
		Launcher.settle(2000);
		item.findViewById(R.id.item_source_bloc).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, SearchActivityTest.next(item, MapActivity.class)).setup().get();
		Launcher.settle(2000);
		map.findViewById(R.id.map_show_npc).performClick();
		ActivityController<Toon3DViewActivity> controller = view3D(SearchActivityTest.next(map, Toon3DViewActivity.class));
		// sky, ground and shadow; body, bare feet, short hair, beard, helm, shoulders and staff: 16 boxes
		assertEquals(3 * StubGL10.frames, StubGL10.sceneDraws, 3);
		assertEquals(7 * StubGL10.frames, StubGL10.modelDraws, 7);
		assertEquals(16 * 12, polygons());
		assertEquals(1, poses(300).size());
		tap(controller.get());
		assertTrue(poses(900).size() > 3);
		assertTrue(!shown(controller.get(), R.id.toon_screenshot));
	}
}
