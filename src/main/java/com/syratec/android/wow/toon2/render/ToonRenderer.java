/*
 * Renders a 3D model and its background scene with OpenGL, for a character profile, an item or an
 * NPC. The model, activity, handler and timing are static, so they are shared with other classes
 * and outlive a single renderer. Each init variant stores its subject and queues load on the
 * thread pool. load picks the scene and camera, and loads the model unless it was preloaded. Each
 * frame, onDrawFrame applies held zoom, sets the camera and loads the scene textures if the scene
 * changed. It draws the scene and, once preloading ends, the model, then answers any capture
 * request. Touch, trackball and click events are forwarded to a ToonInteracter that calls back
 * into this renderer.
 */
package com.syratec.android.wow.toon2.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.opengl.CGL;
import com.syratec.android.common.opengl.FixedGLSurfaceView;
import com.syratec.android.opengl.FpsComputer;
import com.syratec.android.wow.Toon3DViewActivity;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.toon2.Model;
import com.syratec.android.wow.toon2.ModelLoader;
import com.syratec.android.wow.toon2.background.BossScene;
import com.syratec.android.wow.toon2.background.ItemScene;
import com.syratec.android.wow.toon2.background.Scene;
import com.syratec.android.wow.toon2.preload.PreloadingState;
import com.syratec.wow.leech.WowHeadProfileDirect;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;
import com.syratec.wow.metier.WowHeadProfile;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ToonRenderer extends AbstractToonRenderer implements
		View.OnTouchListener, FixedGLSurfaceView.OnTrackballListener, View.OnClickListener {

	public static final double SLOW_ANIMATION = 1.02;

	public static final boolean CONVERT_TABARD_TEXTURE = false;

	public static final boolean EXPERIMENTAL_USE_BLIZZARD_TEXTURE = false;

	public static final Bitmap.Config TEXTURE_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * Chosen again by every constructor from the linear-filter preference.
	 */
	public static int TEXTURE_FILTER = GL10.GL_NEAREST;
	static final long serialVersionUID = 138924;
	private static ToonRenderer instance;

	private FpsComputer fps = null;
	private static Handler handler = null;

	/**
	 * Animation clock in milliseconds, advanced by updateTimes with the time between frames and
	 * passed to model.render.
	 */
	static int globalTime = 0;

	static long lastTime = 0;
	static long delta = 0;

	public static final float BACK_R = 59;
	public static final float BACK_G = 25;
	public static final float BACK_B = 211;

	public static final boolean SHOW_MODEL = true;

	/**
	 * Reset by init and counted from loading threads through the synchronized methods below.
	 */
	private static int downloadCount = 0;
	private static int downloadDone = 0;

	public static int polygon_count = 0;

	private static Toon3DViewActivity context = null;
	private String npcId;
	private int npcType;

	static int canvasWidth;
	static int canvasHeight;

	/**
	 * Shared and static: a model already present when init runs, for example one set through
	 * setModel, is treated as preloaded.
	 */
	static Model model;

	public static int modelOrderDrawn = -1;

	public static boolean clearCache = true;

	private Item item;

	private CharacterProfile profile;

	public Scene scene;
	/** Scene whose textures are loaded in the current GL context. */
	private Scene texturedScene;
	/**
	 * While true, onDrawFrame draws nothing; load and loadTextureModels set it back to false.
	 */
	boolean mustBeCleared = false;
	/**
	 * Set by the interacter's screenshot click; onDrawFrame fills capture, or sets it to null, and
	 * then clears this flag.
	 */
	public boolean mustBeCaptured = false;

	private ToonInteracter interacter = new ToonInteracter(this);

	public ICamera camera;

	public Bitmap capture;

	float geosetDebugX;

	float geosetDebugY;

	public static final ToonRenderer getInstance() {
		return instance;
	}

	/**
	 * The Handler binds to the thread that constructs the renderer, and abort later posts its
	 * toast there. The camera class depends on the dynamic-camera preference.
	 */
	public ToonRenderer(FpsComputer.IFpsShower shower, Toon3DViewActivity context) {
		ToonRenderer.context = context;
		handler = new Handler();
		interacter.setActivity(context);

		if (shower != null) {
			fps = new FpsComputer(shower);
		}
		instance = this;

		boolean dynamicCamera = WowPrefsActivity.getDynamicCamera(context);
		if (dynamicCamera) {
			camera = new Camera();
		} else {
			camera = new StaticCamera();
		}
		if (WowPrefsActivity.getTextureLinearFilter(context)) {
			TEXTURE_FILTER = GL10.GL_LINEAR;
		} else {
			TEXTURE_FILTER = GL10.GL_NEAREST;
		}
		Model.initFastStructs();
	}

	public void init(Item item) {
		this.item = item;
		init();
	}

	public void init(CharacterProfile profile) {
		this.profile = profile;
		init();

	}

	public void init(String id, int itemType) {
		this.npcId = id;
		this.npcType = itemType;
		init();
	}

	/**
	 * Counters and preloading state are reset before the model is chosen. A model that already
	 * exists ends the loading state at once, while a new one leaves loading set. load then runs on
	 * a pool thread, so its exceptions only reach the log.
	 */
	private void init() {
		downloadCount = 0;
		downloadDone = 0;
		PreloadingState.getInstance().reset(false);
		PreloadingState.getInstance().setLoading(true);

		boolean fPreload = false;
		if (model != null) {
			fPreload = true;
			PreloadingState.getInstance().setLoading(false);
		} else {
			model = new Model();

		}

		model.setMain(true);
		model.setCamera(camera);
		model.setContext(context);

		// The anonymous Runnable needs a final copy of the flag.
		final boolean fPreload2 = fPreload;
		Runnable r = new Runnable() {

			public void run() {
				try {
					load(fPreload2);
				} catch (Exception e) {
					CLog.e(e);
				}

			}

		};
		ThreadPool.getInstance().add(r);

	}

	public static void setModel(Model preloadedModel) {
		model = preloadedModel;
	}

	public boolean getModelSupportAnimation() {
		if (model != null && model.hasAnimation()) {
			return true;
		}
		return false;
	}

	public void toogleBackground() {
		if (scene != null) {
			scene.toogleBackground(context);
		}
	}

	public void load(boolean modelIsPreloaded) {
		try {
			mustBeCleared = false;

			model.setCamera(camera);

			// A profile wins over an item, and an item wins over an NPC id; the NPC branch runs
			// when neither is set.
			if (profile != null) {
				scene = new Scene();
				scene.setRace(context, profile.getRaceNumber());
				if (!modelIsPreloaded) {
					String itemIdsBySlot = profile.getItemIdsAsString();
					// The body is loaded for the race and gender, the equipped items are added,
					// and then loadSkinDetails sets the appearance.
					ModelLoader.loadModel(model, 16, profile.getRaceGender());
					model.addStuff(itemIdsBySlot);
					loadSkinDetails();
				}
			} else if (item != null) {
				scene = new ItemScene();
				// The item camera replaces the current one, and the interacter sees it because it
				// reads renderer.camera on each event.
				camera = new ItemCamera();
				model.setCamera(camera);
				if (!modelIsPreloaded) {
					String itemId = Integer.toString(item.getId());
					// The model type is 1 by default, 2 for the helm slot and 4 for the shoulder
					// slot.
					int type = 1;
					if (item.getSlot() == Item.SLOT_HELM) {
						type = 2;
					}
					if (item.getSlot() == Item.SLOT_SHOULDER) {
						type = 4;
					}

					ModelLoader.loadModel(model, type, itemId);
				}
			} else {
				scene = new BossScene();
				// Every NPC type except 32 moves the camera farther away.
				if (npcType != 32) {
					camera.setFarther();
				}

				if (!modelIsPreloaded) {
					ModelLoader.loadModel(model, npcType, npcId);
				}

				interacter.setRoarOnTap(true);

			}

		} catch (OutOfMemoryError e) {
			CLog.e("ToonRenderer::load : OutOfMemoryError",
					new RuntimeException(e));
			abort("Out of memory error");
		} catch (Exception e) {
			// Exceptions are logged only while a model exists; with a null model they are dropped.
			if (model != null) {
				CLog.e(e);
			}
		}
	}

	private void loadSkinDetails() {
		// The cache is committed only when appearance details came back. A null result rolls it
		// back and applies an all-zero appearance, while an exception rolls it back and leaves the
		// appearance unchanged.
		Cache cache = new Cache(context, 100000L);
		WowHeadProfileDirect whpleech = new WowHeadProfileDirect(cache, "fr",
				profile);
		try {
			WowHeadProfile whp = whpleech.call();
			if (whp == null) {
				cache.rollback();
				// Failed to leech details, use default one
				model.setAppearance(0, 0, 0, 0, 0, 0);
			} else {
				cache.commit();
				model.setAppearance(whp.getHairStyle(), whp.getHairColor(),
						whp.getFaceType(), whp.getSkinColor(),
						whp.getFeatures(), whp.getNomodel());
			}
		} catch (Exception e) {
			CLog.e(e);
			cache.rollback();
		}
	}

	/**
	 * The toast is posted through the handler, but finish is called at once on the calling thread.
	 */
	public void abort(final String message) {
		handler.post(new Runnable() {

			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}

		});

		context.finish();
	}

	public void clear() {
		model = null;
	}

	/**
	 * Counts the texture downloads started and done.
	 */
	public static synchronized void addDownload() {
		downloadCount++;
	}

	public static synchronized void doneDownload() {
		downloadDone++;
	}

	/**
	 * Returns the empty string for every id.
	 */
	public String getParameter(String id) {
		return "";
	}

	public void animStop() {
		if (model != null) {
			model.setAnimation(null);
		}
	}

	public void animCheer() {
		if (model != null) {
			model.setAnimation("Cheer");
		}
	}

	public void animDance() {
		if (model != null) {
			model.setAnimation("Dance");// Dance
		}
	}

	public void animRoar() {
		if (model != null) {
			model.setAnimation("Roar");
		}
	}

	public void animWalk() {
		if (model != null) {
			model.setAnimation("Walk");
		}
	}

	public boolean isLoaded() {
		if (model != null) {
			return model.mLoaded;
		}
		return false;
	}

	public void toggleFreeze() {
		if (model != null) {
			model.mFreeze = !model.mFreeze;
		}

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// New GL context: the scene textures are loaded again by the next frame.
		texturedScene = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		CLog.log("GLVendor", gl.glGetString(GL10.GL_VENDOR));
		CLog.log("GLVersion", gl.glGetString(GL10.GL_VERSION));
		CLog.log("GLExt", gl.glGetString(GL10.GL_EXTENSIONS));
		CLog.log("GLRenderer", gl.glGetString(GL10.GL_RENDERER));

		canvasWidth = w;
		canvasHeight = h;
	}

	@Override
	public synchronized void onDrawFrame(final GL10 gl) {
		try {
			long currentTime = System.currentTimeMillis();

			polygon_count = 0;

			interacter.draw(currentTime);

			if (!mustBeCleared) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				CGL.testError(gl);

				updateTimes(currentTime);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				CGL.testError(gl);
				gl.glLoadIdentity();
				CGL.testError(gl);

				gl.glDisable(GL10.GL_LIGHTING);
				camera.look(gl);

				gl.glEnable(GL10.GL_BLEND);
				CGL.testError(gl);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				CGL.testError(gl);

				// The push made here is matched by a pop in both branches below, so the model view
				// matrix stays balanced while preloading.
				if (model != null) {
					gl.glPushMatrix();
					CGL.testError(gl);
					model.translateModelView(gl);
					CGL.testError(gl);
				}

				if (scene != null) {
					// The scene is built by the loading thread, before or after the surface, and
					// again on each resume: its textures are loaded on the GL thread once it is
					// there. The scene read once is the one recorded, so that a scene replaced
					// while the one before loads is loaded at the next frame.
					Scene loading = scene;
					if (loading != texturedScene) {
						loading.loadTextures(gl, context);
						texturedScene = loading;
					}
					scene.createShadow(gl, context, model);
					CGL.testError(gl);
					scene.draw(gl, model);

					CGL.testError(gl);
				}

				// While preloading, only the scene is drawn and the model is skipped.
				if (PreloadingState.getInstance().isLoading()) {
					if (model != null) {
						gl.glPopMatrix();
					}

				} else {
					modelOrderDrawn = -1;
					if (model != null) {
						model.render(gl, globalTime);
					}

					if (model != null) {
						gl.glPopMatrix(); // remove obj
						CGL.testError(gl);
					}

					// Without a shower from the constructor, a counter with a null shower is made
					// on the first loaded frame, so fps is set from then on.
					if (fps == null) {
						fps = new FpsComputer(null);
					}
					if (fps != null && model != null) {
						fps.computeFps(currentTime);
					}

					// The pixels are read after the model is drawn in this frame. The flag is
					// cleared even when the read fails, which releases the waiting thread.
					if (mustBeCaptured) {
						try {
							capture = ToonRenderer.savePixels(0, 0,
									canvasWidth, canvasHeight, gl);
						} catch (OutOfMemoryError e) {
							capture = null;
						}
						mustBeCaptured = false;
					}
				}
			}
		} catch (Exception e) {
			CLog.e("ToonRenderer::onDrawFrame(openGl)", e);
		} catch (OutOfMemoryError e) {
			CLog.e("ToonRenderer::draw", new RuntimeException(e));
		}

	}

	/**
	 * Reads the framebuffer into an int array, then swaps the bytes at bits 0-7 and 16-23 of each
	 * pixel: 0xFF112233 becomes 0xFF332211. It also flips the rows, because row 0 from
	 * glReadPixels is the bottom row and goes to row h-1 of the bitmap.
	 */
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		/*
		 * remember, that OpenGL bitmap is incompatible with Android bitmap and
		 * so, some correction need.
		 */
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - i - 1) * w + j] = pix1;
			}
		}

		Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);

		return sb;
	}

	private void updateTimes(long currentTime) {
		// On the first frame lastTime is set to now, so delta is 0 and the animation clock does
		// not jump.
		if (lastTime == 0) {
			lastTime = currentTime;
		}

		delta = (currentTime - lastTime);
		globalTime += delta;

		lastTime = currentTime;
	}

	public static Toon3DViewActivity getContext() {
		return context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			interacter.onTouch(v, event);
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		try {
			return interacter.onTrackballEvent(event);
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		try {
			interacter.onClick(v);
		} catch (Exception e) {

		}
	}

	public void loadTextureModels() {
		try {
			mustBeCleared = false;
			if (model != null) {
				model.reloadModels(model.getRace(), model.getGender());
			}
		} catch (OutOfMemoryError e) {
			CLog.e("ToonRenderer::reloadTextures : OutOfMemoryError",
					new RuntimeException(e));
			abort("Out of memory error");
		} catch (Exception e) {
			CLog.e("ToonRenderer::reloadTextures", e);
			abort("An error occured while loading 3D View.");
		}

	}

	public static void notifyOutOfMemory() {
		// post and finish are the activity's own methods; the activity is finished right after the
		// toast is queued.
		getContext().post(new Runnable() {

			public void run() {
				Toast.makeText(getContext(), "Out of memory error",
						Toast.LENGTH_LONG).show();
			}

		});
		getContext().finish();
	}

	public ICamera getCamera() {
		return camera;
	}

	/**
	 * Drags build up in geosetDebugX and geosetDebugY, and each full 400 units changes the debug
	 * range or steps the mesh index, keeping the remainder. The int cast truncates toward zero, so
	 * an x of 950 gives one range step of 2 and keeps 150.
	 */
	public void onGeosetDebugChange(float dx, float dy) {
		geosetDebugX += dx;
		geosetDebugY += dy;
		int modXI = (int) (geosetDebugX / 400);
		int modYI = (int) (geosetDebugY / 400);

		geosetDebugX -= modXI * 400;
		model.geosetDebugRange += modXI;

		geosetDebugY -= modYI * 400;
		model.geosetDebugIndex -= modYI;
		// The index lives in -1..length-1, where -1 shows all meshes. Shifting it by one, wrapping
		// it modulo length+1 and shifting back makes it cycle. With 5 meshes, one downward step
		// from -1 gives -2, then -1, then 5 after adding 6, then 5 % 6 = 5, and finally 4.
		model.geosetDebugIndex++;
		while (model.geosetDebugIndex < 0) {
			model.geosetDebugIndex += model.mMeshes.length + 1;
		}
		model.geosetDebugIndex %= model.mMeshes.length + 1;
		model.geosetDebugIndex--;

		// The range is clamped to 1..number of meshes.
		if (model.geosetDebugRange < 1) {
			model.geosetDebugRange = 1;
		}
		if (model.geosetDebugRange > model.mMeshes.length) {
			model.geosetDebugRange = model.mMeshes.length;
		}

		if (model.geosetDebugIndex == -1) {
			context.setGeoSetDebugText("Mesh : show all");
		} else if (model.geosetDebugRange == 1) {
			context.setGeoSetDebugText("Mesh : show " + model.geosetDebugIndex
					+ "/" + model.mMeshes.length);
		} else {
			// The shown end wraps modulo length+1: with 5 meshes, index 4 and range 3 give an end
			// of 1.
			int end = (model.geosetDebugIndex+model.geosetDebugRange) % (model.mMeshes.length + 1);
			context.setGeoSetDebugText("Mesh : show "
					+ model.geosetDebugIndex + "-" + end + "/" + model.mMeshes.length);
		}

	}

}
