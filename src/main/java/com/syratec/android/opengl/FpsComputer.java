/*
 * Measures frame rate over windows of at least MEASURE_PERIOD ms. The caller passes the current
 * time to computeFps once per frame, and when a window closes the rate goes to the optional
 * IFpsShower and the debug log. A new best rate is also sent as benchmark events.
 */
package com.syratec.android.opengl;

import android.util.Log;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.toon2.render.ToonRenderer;

public class FpsComputer {
	
	/** Amount of time to measure frames per second over. */
	private static final int MEASURE_PERIOD = 5000;

	/** Frames since FPS last measured. */
	private int frameCount;
	/** Last time FPS was measured. */
	private long lastDrawnTime;

	private int maxFps;

	private IFpsShower fpsShower;

	
	public FpsComputer(IFpsShower shower) {
		fpsShower = shower;
	}

	
	public void computeFps(long now) {
		frameCount++;
		long delta = now - lastDrawnTime;
		if (delta >= MEASURE_PERIOD) {
			// Example: 300 frames over 5000 ms gives 300 * 1000 / 5000 = 60. lastDrawnTime starts
			// at 0, so the first call closes a window measured from time zero.
			int fps = (int) (frameCount * 1000 / delta);
			if (fpsShower != null) {
				fpsShower.showFps(fps);
			}
			// maxFps starts at 0, so the first positive rate is sent; after that, events follow
			// only a new high, and the second event scales ToonRenderer.polygon_count by fps.
			if (fps > maxFps) {
				CLog.log("FPS", Integer.toString(fps));
				EventTracker.sendAsync(EventTracker.Categories.BENCHMARK, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.FPS_3D_VIEW, fps);
				EventTracker.sendAsync(EventTracker.Categories.BENCHMARK, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.POLY_PER_SECOND_3D, ToonRenderer.polygon_count * fps);
				maxFps = fps;
			}
			Log.d("WowArmory", String.format("FPS: %d (%d polys/s)", fps, ToonRenderer.polygon_count * fps));
			frameCount = 0;
			lastDrawnTime = now;
		}
	}


	public interface IFpsShower {

		void showFps(int fps);

	}
	
}
