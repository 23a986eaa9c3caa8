package com.syratec.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syratec.stubs.web.WebStandIn;

/**
 * Stand-in for the phone's launcher, with Robolectric as the Android host: starts the activity that the
 * manifest names as the launcher (the web stand-in running), then each screen that it opens in turn; each
 * screen is drawn to target/start-N.png and its visible texts are printed.
 * Start command: mvn -q test -Dtest=Launcher
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		WebStandIn.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int n = 1; intent != null && n <= 3; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity act = Robolectric.buildActivity(cls, intent).setup().get();
			settle(4000);
			show(act, n);
			intent = shadowOf(act).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				intent = shadowOf(act).getNextStartedActivity();
			}
		}
	}

	/** Lets the background work end and the UI thread run what it posted. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen to target/start-N.png and prints its visible texts. */
	public static void show(Activity act, int n) throws Exception {
		View root = act.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-" + n + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + act.getClass().getName() + " (" + png + ")");
		for (String text : texts(root, new ArrayList<String>())) {
			System.out.println(text);
		}
	}

	/** Visible texts of a view tree, in layout order. */
	public static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
		return out;
	}
}
