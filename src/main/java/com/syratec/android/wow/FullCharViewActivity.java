/*
 * Shows a full-screen OpenGL view of either a character profile or an NPC, drawn by a ToonRenderer
 * that also takes touch, trackball and button input. onCreate reads the intent extras, gets the
 * sensors and builds the GL view. onResume takes a screen wake lock, rebuilds or resumes the view,
 * can attach the renderer's camera to the sensors, and then posts the model load, which opens a
 * progress dialog. onPause releases the sensors, the pending pool work and the wake lock. onStop
 * tears down the view and the renderer, so the next onResume builds them again.
 */
package com.syratec.android.wow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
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

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FixedGLSurfaceView;
import com.syratec.android.opengl.FpsComputer;
import com.syratec.android.wow.toon2.render.Camera;
import com.syratec.android.wow.toon2.render.ToonInteracter;
import com.syratec.android.wow.toon2.render.ToonRenderer;
import com.syratec.wow.metier.CharacterProfile;

import java.util.Observable;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class FullCharViewActivity extends ViewActivity implements FpsComputer.IFpsShower, ToonInteracter.IButtonVisible,
		FixedGLSurfaceView.IOpenglUnsupportedListener {
	public final static String EXTRA_CHAR_PROFILE = "extra_prf";
	public final static String EXTRA_NPC_ID = "extra_npcid";
	public final static String EXTRA_NPC_TYPE = "extra_npctype";

	private static final int ID_TOON_PROGRESS_LOADING = 2222;

	private ProgressDialog progress = null;

	private FrameLayout toonBlock;
	private FixedGLSurfaceView openGLView;

	private LinearLayout animationButtons;
	private RelativeLayout interactionButtons;

	private ToonRenderer toonRenderer;

	CharacterProfile profile;
	String npc;
	int npcType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (WowPrefsActivity.getHideNotificationBar(this))
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Wow.setContext(this);
			setContentView(R.layout.activity_full_view);

			profile = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_CHAR_PROFILE);

			npc = getIntent().getStringExtra(EXTRA_NPC_ID);
			// When the intent carries no NPC type, 8 is used.
			npcType = getIntent().getIntExtra(EXTRA_NPC_TYPE, 8);

			Wow.callGoogleAnalytics(this);

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mGeomagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			// An exception from building the view is only logged, so the activity stays open with
			// the view fields possibly null.
			createOpenGLView();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	private void createOpenGLView() {
		toonBlock = (FrameLayout) findViewById(R.id.toon_block);

		animationButtons = (LinearLayout) findViewById(R.id.animation_buttons);
		interactionButtons = (RelativeLayout) findViewById(R.id.interaction_buttons);

		openGLView = new FixedGLSurfaceView(this);
		// The custom chooser asks for a 16-bit depth buffer, plus 5/6/5 red, green and blue sizes
		// unless the second preference is set, and takes only the first match.
		if (WowPrefsActivity.getFixGalaxy(this)) {
			// explicit EGL config for devices whose default config fails
			openGLView.setEGLConfigChooser(new FixedGLSurfaceView.EGLConfigChooser() {

				public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
					int[] configAttribs;

					if (WowPrefsActivity.getFixDroid(FullCharViewActivity.this)) {
						configAttribs = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
					} else {
						configAttribs = new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
								EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
					}
					EGLConfig[] configs = new EGLConfig[1];
					int[] result = new int[1];
					egl.eglChooseConfig(display, configAttribs, configs, 1, result);
					return configs[0];
				}
			});
		}
		// Index 0 puts the GL view first in the frame, so it is drawn under the button overlays
		// from the layout.
		toonBlock.addView(openGLView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// The renderer is also the view's touch and trackball listener and the buttons' click
		// target, so it must implement all of those interfaces.
		toonRenderer = new ToonRenderer(this, this);
		openGLView.setRenderer(toonRenderer);
		openGLView.setOnTouchListener(toonRenderer);
		openGLView.setOnTrackballListener(toonRenderer);
		openGLView.setOnOpenglUnsupportedListener(this);

		defineToonButtonsListener(toonRenderer);
	}

	/**
	 * The five action buttons get clicks and the two zoom buttons get raw touches from the same
	 * object. destroyOpenGLView passes null here to detach them all.
	 */
	private void defineToonButtonsListener(final View.OnClickListener click) {
		((ImageButton) findViewById(R.id.toon_background)).setOnClickListener(click);
		((ImageButton) findViewById(R.id.toon_walk)).setOnClickListener(click);
		((ImageButton) findViewById(R.id.toon_dance)).setOnClickListener(click);
		((ImageButton) findViewById(R.id.toon_roar)).setOnClickListener(click);
		((ImageButton) findViewById(R.id.toon_screenshot)).setOnClickListener(click);

		((ImageButton) findViewById(R.id.toon_zoom_minus)).setOnTouchListener((View.OnTouchListener) click);
		((ImageButton) findViewById(R.id.toon_zoom_plus)).setOnTouchListener((View.OnTouchListener) click);

		fpsText = (TextView) findViewById(R.id.toon_fps);
	}

	@Override
	public void setOpenGlButtonVisible(final boolean state) {
		// The visibility change is posted so that it runs on the UI thread. The animation buttons
		// show only if state is true and the model supports animation.
		post(new Runnable() {

			public void run() {
				interactionButtons.setVisibility(state ? View.VISIBLE : View.GONE);
				animationButtons.setVisibility(state && toonRenderer != null && toonRenderer.getModelSupportAnimation()
						? View.VISIBLE : View.GONE);
			}
		});
	}

	private int fpsToShow;
	private static final String FPS_HEAD = "FPS:";
	private StringBuffer fpsBuffer = new StringBuffer(FPS_HEAD);
	private TextView fpsText;
	private Sensor mAccelerometer;
	private Sensor mGeomagnetic;

	private SensorManager mSensorManager;

	/**
	 * One buffer is reused: it is cut back to "FPS:" and the value is appended, so 30 gives
	 * "FPS:30" and 0 or less gives "FPS:-". Nothing is updated while the text is hidden.
	 */
	private Runnable fpsRunner = new Runnable() {

		public void run() {
			if ((fpsText != null) && (fpsText.getVisibility() == View.VISIBLE)) {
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

	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Only the latest value is kept, so several posts that run late all show the newest rate.
	 */
	public void showFps(int fps) {
		fpsToShow = fps;
		post(fpsRunner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new lock is made on each resume and released in onPause through wakeLockRelease.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "3DLoad");
		mWakeLock.acquire();

		// Textures are reloaded on a pool thread only when the renderer outlived the pause. After
		// onStop the renderer is null, so this is skipped.
		if (toonRenderer != null && toonRenderer.isLoaded()) {
			ThreadPool.getInstance().add(new Runnable() {

				public void run() {
					toonRenderer.reloadTextures();
				}
			});
		}
		try {
			// openGLView is null after onStop, so the view and renderer are built again.
			if (openGLView == null) {
				createOpenGLView();
			} else {
				openGLView.onResume();
			}
		} catch (Exception e) {
			CLog.e(e);
		}
		// The renderer's camera gets accelerometer and magnetic readings at UI rate. onPause
		// unregisters it under the same preference.
		if (WowPrefsActivity.getDynamicCamera(this)) {
			mSensorManager.registerListener((Camera) toonRenderer.getCamera(), mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
			mSensorManager.registerListener((Camera) toonRenderer.getCamera(), mGeomagnetic, SensorManager.SENSOR_DELAY_UI);
		}
		// Posting lets onResume finish before the load opens the progress dialog.
		post(new Runnable() {

			public void run() {
				loadToonRenderer();
			}
		});
		CLog.log("NAV", "3D view :" + (profile == null ? npc : profile));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (WowPrefsActivity.getDynamicCamera(this)) {
			mSensorManager.unregisterListener((Camera) toonRenderer.getCamera());
		}
		// Pending pool tasks, such as a texture reload queued in onResume, are dropped.
		ThreadPool.getInstance().cancelAll();
		try {
			// If the GL view fails to pause, the activity is finished.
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

	/**
	 * The renderer is cleared before its view is removed. Nulling both fields makes
	 * loadToonRenderer return early and makes onResume rebuild them.
	 */
	private void destroyOpenGLView() {
		toonRenderer.clear();
		toonBlock.removeView(openGLView);
		openGLView = null;
		toonRenderer = null;
		defineToonButtonsListener(null);
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
	}

	/**
	 * A profile takes precedence. The NPC id and type are used only when no profile was passed.
	 */
	public void loadToonRenderer() {
		if (toonRenderer == null) {
			return;
		}
		showToonProgress();
		if (profile == null) {
			toonRenderer.init(npc, npcType);
		} else {
			toonRenderer.init(profile);
		}
	}

	public void openglUnsupported() {
		post(new Runnable() {

			public void run() {
				Toast.makeText(FullCharViewActivity.this,
						"Sorry : your hardware does not support 3D rendering.", Toast.LENGTH_LONG).show();
				// Closes the loading dialog opened by showToonProgress, since no model will be
				// drawn.
				dismissDialog(ID_TOON_PROGRESS_LOADING);
			}
		});
	}

	private void wakeLockRelease() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}

	private void showToonProgress() {
		showDialog(ID_TOON_PROGRESS_LOADING);
	}

	/**
	 * The dialog starts with a maximum of 10, which toonLoadProgress replaces. Cancelling it
	 * closes the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == ID_TOON_PROGRESS_LOADING) {
			try {
				progress = new ProgressDialog(this);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setMessage(WTr.getTranslationOf(this, "loading"));
				progress.setMax(10);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						cancelProfileDisplay();
					}
				});
				return progress;
			} catch (Exception e) {
				CLog.e(e);
			}
		}
		return super.onCreateDialog(id);
	}

	void showOptionDialog() {
		Intent i = new Intent(this, WowPrefsActivity.class);
		startActivity(i);
	}

	private void cancelProfileDisplay() {
		FullCharViewActivity.this.finish();
	}

	/**
	 * A non-null info updates the bar, for example v=3 and max=12 shows 3 of 12. A null info
	 * dismisses the dialog instead.
	 */
	public void toonLoadProgress(int v, int max, String info) {
		if (info != null) {
			progress.setMax(max);
			progress.setProgress(v);
		} else {
			progress.dismiss();
		}
	}
}
