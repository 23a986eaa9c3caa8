/*
 * Displays a 3D model of a character profile, an item or an NPC, chosen from intent extras, in a
 * GL surface placed under overlay buttons. onStop destroys the surface and renderer and nulls
 * them. onResume rebuilds them when they are null, takes a screen wake lock, optionally feeds
 * sensors to the camera and initialises the renderer on a new thread. onPause unregisters sensors,
 * cancels pooled tasks, pauses GL and releases the lock. Renderer callbacks for FPS, button
 * visibility and missing GL support post their UI work to the UI thread.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FixedGLSurfaceView;
import com.syratec.android.opengl.FpsComputer;
import com.syratec.android.wow.toon2.render.ToonInteracter;
import com.syratec.android.wow.toon2.render.ToonRenderer;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Observable;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Activité de visualisation d'un modèle 3D.
 */
public class Toon3DViewActivity extends ViewActivity implements FpsComputer.IFpsShower, ToonInteracter.IButtonVisible, FixedGLSurfaceView.IOpenglUnsupportedListener {
	/**
	 * Key of a serialized CharacterProfile; when present it takes precedence over the item and the
	 * NPC extras.
	 */
	public static final String EXTRA_CHAR_PROFILE = "extra_prf";
	/** ID du PNJ. */
	public static final String EXTRA_NPC_ID = "extra_npcid";
	/** Type du PNJ. */
	public static final String EXTRA_NPC_TYPE = "extra_npctype";
	/**
	 * Key of a serialized Item, used only when no profile is given; it takes precedence over the
	 * NPC id.
	 */
	public static final String EXTRA_ITEM = "extra_item";

	/**
	 * Prefix kept at the start of fpsBuffer; fpsRunner truncates the buffer back to these 4
	 * characters before appending the value.
	 */
	private static final String FPS_HEAD = "FPS:";

	/**
	 * Model source, read once from the intent in onCreate and used by loadToonRenderer and the
	 * resume log.
	 */
	CharacterProfile profile;
	String npc;
	/**
	 * Defaults to 8 when the extra is absent.
	 */
	int npcType;
	Item item;

	/** Champ de texte affichant les FPS. */
	private TextView fpsText;
	/** Tampon du texte des FPS. */
	private StringBuffer fpsBuffer = new StringBuffer(FPS_HEAD);
	/** Valeur des FPS pour affichage. */
	private int fpsToShow;

	/** Anti-veille. */
	protected PowerManager.WakeLock mWakeLock;

	private Sensor mAccelerometer;
	private Sensor mGeomagnetic;

	private SensorManager mSensorManager;
	/**
	 * Kept so that onPause unregisters the same object that onResume registered.
	 */
	private SensorEventListener sensorCamera;

	/**
	 * Reuses one buffer, so a value of 0 shows "FPS:-" and 42 shows "FPS:42"; nothing is written
	 * while the text view is hidden.
	 */
	private Runnable fpsRunner = new Runnable() {
		@Override
		public void run() {
			if (fpsText != null && fpsText.getVisibility() == View.VISIBLE) {
				fpsBuffer.setLength(FPS_HEAD.length());
				if (fpsToShow < 1) {
					fpsBuffer.append("-");
				} else {
					fpsBuffer.append(Integer.toString(fpsToShow));
				}
				fpsText.setText(fpsBuffer);
			}
		}
	};

	/**
	 * destroyOpenGLView nulls these views, and onResume checks openGLView == null to rebuild them.
	 */
	private FrameLayout toonBlock;
	private FixedGLSurfaceView openGLView;
	private LinearLayout animationButtons;
	private RelativeLayout interactionButtons;
	private ToonRenderer toonRenderer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is logged, and the activity stays open.
		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (WowPrefsActivity.getHideNotificationBar(this)) {
				// No Notification Bar
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			Wow.setContext(this);
			setContentView(R.layout.activity_toon_3d);

			profile = (CharacterProfile) this.getIntent().getSerializableExtra(EXTRA_CHAR_PROFILE);
			npc = this.getIntent().getStringExtra(EXTRA_NPC_ID);
			npcType = this.getIntent().getIntExtra(EXTRA_NPC_TYPE, 8);
			item = (Item) this.getIntent().getSerializableExtra(EXTRA_ITEM);
			Wow.callGoogleAnalytics(this);
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mGeomagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			createOpenGLView();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	private void createOpenGLView() {
		toonBlock = (FrameLayout) findViewById(R.id.toon_block);
		animationButtons = (LinearLayout) findViewById(R.id.animation_buttons);
		interactionButtons = (RelativeLayout) findViewById(R.id.interaction_buttons);
		toonRenderer = new ToonRenderer(this, this);
		openGLView = new FixedGLSurfaceView(this);
		// The custom chooser is installed only with the fix-galaxy preference; otherwise the
		// surface's default config is used.
		if (WowPrefsActivity.getFixGalaxy(this)) {
			openGLView.setEGLConfigChooser(new FixedGLSurfaceView.EGLConfigChooser() {
				@Override
				public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
					int[] attributes;
					if (WowPrefsActivity.getFixDroid(Toon3DViewActivity.this)) {
						// 16 bits de DepthBits.
						attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
					} else {
						// Requests a 5-6-5 colour buffer with a 16-bit depth buffer; the other
						// branch only constrains depth.
						attributes = new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
					}

					// Asks for a single matching config and returns it; if none matches, the slot
					// stays null.
					EGLConfig[] configs = new EGLConfig[1];
					int[] result = new int[1];
					egl.eglChooseConfig(display, attributes, configs, 1, result);
					return configs[0];
				}
			});
		}
		openGLView.setRenderer(toonRenderer);
		// Index 0 places the surface first among the FrameLayout's children, so it is drawn under
		// the button overlays.
		toonBlock.addView(openGLView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		openGLView.setOnTouchListener(toonRenderer);
		openGLView.setOnTrackballListener(toonRenderer);
		openGLView.setOnOpenglUnsupportedListener(this);
		// The renderer takes clicks and, for the zoom buttons, touches, so it must also implement
		// View.OnTouchListener.
		this.defineToonButtonsListener(toonRenderer);
	}

	/**
	 * Passing null detaches all listeners; the cast of null to OnTouchListener still succeeds.
	 */
	private void defineToonButtonsListener(View.OnClickListener listener) {
		((ImageButton) findViewById(R.id.toon_background)).setOnClickListener(listener);
		((ImageButton) findViewById(R.id.toon_walk)).setOnClickListener(listener);
		((ImageButton) findViewById(R.id.toon_dance)).setOnClickListener(listener);
		((ImageButton) findViewById(R.id.toon_roar)).setOnClickListener(listener);
		((ImageButton) findViewById(R.id.toon_screenshot)).setOnClickListener(listener);
		((ImageButton) findViewById(R.id.toon_zoom_minus)).setOnTouchListener((View.OnTouchListener) listener);
		((ImageButton) findViewById(R.id.toon_zoom_plus)).setOnTouchListener((View.OnTouchListener) listener);
		fpsText = (TextView) findViewById(R.id.toon_fps);
	}

	@Override
	public void setOpenGlButtonVisible(final boolean state) {
		this.post(new Runnable() {
			@Override
			public void run() {
				interactionButtons.setVisibility(state ? View.VISIBLE : View.GONE);
				// The animation bar appears only when buttons are shown and the loaded model
				// supports animation.
				animationButtons.setVisibility(state && toonRenderer != null && toonRenderer.getModelSupportAnimation() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void showFps(int fps) {
		// The value is stored before posting, so several pending posts all display the latest
		// value.
		fpsToShow = fps;
		post(fpsRunner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is taken on every resume and released in onPause through wakeLockRelease.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "3DLoad");
		mWakeLock.acquire();

		try {
			// The surface is null after onStop destroyed it, so it is rebuilt; otherwise the
			// existing GL surface is resumed.
			if (openGLView == null) {
				createOpenGLView();
			} else {
				openGLView.onResume();
			}
		} catch (Exception e) {
			CLog.e(e);
		}
		if (WowPrefsActivity.getDynamicCamera(this)) {
			// The renderer's camera is cast to SensorEventListener, so it must implement that
			// interface.
			sensorCamera = (SensorEventListener) toonRenderer.getCamera();
			mSensorManager.registerListener(sensorCamera, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
			mSensorManager.registerListener(sensorCamera, mGeomagnetic, SensorManager.SENSOR_DELAY_UI);
		}
		if (toonRenderer != null) {
			// The renderer is initialised off the UI thread so loading the model does not block
			// the screen.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadToonRenderer();
				}
			}).start();
		}
		CLog.log("NAV", "3D view :" + (profile == null ? (item != null ? item : npc) : profile));
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (WowPrefsActivity.getDynamicCamera(this)) {
			// The camera registered by onResume: loading may have replaced it since (ItemCamera).
			mSensorManager.unregisterListener(sensorCamera);
		}
		ThreadPool.getInstance().cancelAll();
		try {
			// If pausing the surface throws, the activity is closed.
			openGLView.onPause();
		} catch (Exception e) {
			finish();
		}
		wakeLockRelease();
	}

	@Override
	protected void onStop() {
		super.onStop();
		destroyOpenGLView();
	}

	private void destroyOpenGLView() {
		// The renderer is cleared before its surface is removed, and both references are dropped
		// so onResume recreates them.
		toonRenderer.clear();
		toonBlock.removeView(openGLView);

		openGLView = null;
		toonRenderer = null;
		// Detaches the buttons so they no longer reach the cleared renderer.
		defineToonButtonsListener(null);
	}

	public void loadToonRenderer() {
		// A local copy keeps this call on one renderer even if destroyOpenGLView nulls the field
		// meanwhile.
		final ToonRenderer renderer = toonRenderer;
		if (renderer == null) {
			return;
		}
		// Precedence: profile, then item, then NPC id with its type.
		if (profile != null) {
			renderer.init(profile);
		} else if (item != null) {
			renderer.init(item);
		} else {
			renderer.init(npc, npcType);
		}
	}

	@Override
	public void openglUnsupported() {
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Toon3DViewActivity.this, "Sorry : your hardware does not support 3D rendering.", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
	}

	// DEBUG
	public void setAnimDebugText(final String str) {
		// guiHandler runs the update on the UI thread, so renderer threads can call these debug
		// setters.
		guiHandler.post(new Runnable() {
			@Override
			public void run() {
				TextView t = (TextView) Toon3DViewActivity.this.findViewById(R.id.toon_debug_anim);
				t.setText(str);
			}
		});
	}

	public void setGeoSetDebugText(final String str) {
		guiHandler.post(new Runnable() {
			@Override
			public void run() {
				TextView t = (TextView) Toon3DViewActivity.this.findViewById(R.id.toon_debug_geoset);
				t.setText(str);
			}
		});
	}

	private void wakeLockRelease() {
		// The null check and reset make a second call harmless.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}

	void showOptionDialog() {
		// Preferences are read again when the surface is built and on each resume, so changes
		// apply when returning here.
		Intent i = new Intent(Toon3DViewActivity.this, WowPrefsActivity.class);
		startActivity(i);
	}

	/** Arret de l'affichage du profil. */
	private void cancelProfileDisplay() {
		finish();
	}
}
