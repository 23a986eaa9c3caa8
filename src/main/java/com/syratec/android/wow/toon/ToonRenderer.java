/*
 * Renders a 3D character model with OpenGL and drives its loading. init parses a character
 * description document to set camera heights and hair values, builds the floor and backdrop shapes
 * and a new Model, then queues load on the thread pool. load resolves each equipped item to a
 * display id in parallel, loads the model file, waits, loads and paints slot textures and builds
 * meshes, posting progress to the activity through the Handler made in setContext. onDrawFrame
 * draws nothing until load has finished, then renders floor, shadow, backdrop and model and can
 * capture the frame. Touch, trackball and click events are forwarded to a ToonInteracter.
 */
package com.syratec.android.wow.toon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.opengl.FixedGLSurfaceView;
import com.syratec.android.common.opengl.IDownloadProgress;
import com.syratec.android.common.opengl.TexturedCylinder;
import com.syratec.android.common.opengl.V;
import com.syratec.android.opengl.FpsComputer;
import com.syratec.android.wow.FullCharViewActivity;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.net.CacheHelper;
import com.syratec.android.wow.toon.load.LoadTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ToonRenderer extends AbstractToonRenderer implements View.OnTouchListener, FixedGLSurfaceView.OnTrackballListener, View.OnClickListener {

	static final long serialVersionUID = 138924;
	

	/**
	 * Set by each constructor, so the last renderer built is the one that getInstance, addDownload
	 * and doneDownload use.
	 */
	private static ToonRenderer instance;
	public static final ToonRenderer getInstance(){ return instance;}
	
	public static int polygon_count;
	public static final boolean BACKGROUND_LOADING = false;
	public static final boolean CONVERT_TABARD_TEXTURE = false;

	/**
	 * Only experimental.
	 */
	public static final boolean EXPERIMENTAL_USE_BLIZZARD_TEXTURE = false;
	public static final boolean TRY_CHANGE_WEAPON_HAND = true;

	
	// Choose between 16 and 32 bits (ARGB_4444 or ARGB_8888).
	public static final Bitmap.Config TEXTURE_CONFIG = Bitmap.Config.ARGB_4444;
	private FpsComputer fps = null;
	private IDownloadProgress progress = null;

	
	/**
	 * Download counters shared by all renderers, reset by init and reported through the
	 * IDownloadProgress on each change.
	 */
	private static int downloadCount = 0;
	private static int downloadDone = 0;
	
	private int skipItem = 0;
	public static final boolean SHOW_MODEL = true;
	
	RenderContext renderContext = new RenderContext(); 
	
	Camera camera = new Camera();
	
	static int canvasWidth, canvasHeight;
	
	public static final float BACK_R = 127f;
	public static final float BACK_G = 51f;
	public static final float BACK_B = 0f;

	private HashMap<Integer,String> displayIds;
	private HashMap<String,String> itemIds;
	
	static Model model;

	static String newModel = null;
	
	static String modelFile = null;

	static String equipList = null;
	
	static int globalTime = 0;
	static long lastTime = 0;
	static long delta = 0;

	/**
	 * Incremented under the lock on this by each slot task; computeDisplayIds spins until it
	 * reaches the number of slots.
	 */
	private volatile int slotComputed;
	static TextureConverter converter = new TextureConverter();
	

	private static FullCharViewActivity context = null;	

	public static boolean clearCache = true;
	
	public static final double SLOW_ANIMATION = 1.02;
	
	boolean mustBeCleared = false;
	public boolean mustBeCaptured = false;
	
	// Textured cylinder
	private BackgroundPolygon plancherPoly;
	private TexturedCylinder fondPoly;
	private int backgroundIndex;
	
	/**
	 * Paired by index with planchers; toogleBackground advances both together, so the two arrays
	 * must keep the same length.
	 */
	private String[] backgrounds = {
			"stormwind.jpg",
			"orgrimmar.jpg",
			"background.jpg",
			"ironforge.jpg",
			"undercity.jpg"
	};
	private String[] planchers = {
			"base_sw.jpg",
			"base_og.jpg",
			"base.jpg",
			"base_if.jpg",
			"base_uc.jpg"
	};
	private ToonInteracter  interacter;
	public Bitmap capture;
	private static Handler handler;
	private boolean isLoaded;
	public ToonRenderer(FpsComputer.IFpsShower fpsShower, IDownloadProgress downloadProgress) {
		interacter = new ToonInteracter(this);
		if(fpsShower != null)
			fps = new FpsComputer(fpsShower);
		progress = downloadProgress;
		isLoaded = false;
		instance = this;
	}
	
	public ToonRenderer() {
		this(null,null);
	}
	
	/**
	 * race and gender are decimal indices into Model.races and Model.genders, and their lowercased
	 * names joined form the model base name. captureModelTextures runs first on the calling
	 * thread, so converter hair values and camera heights are set before the Model is built.
	 * setContext must have run already, since the context is read here and load posts through the
	 * handler.
	 */
	public void init(String modelUrl, String race, String gender, String equips, int downSizeValue){
		captureModelTextures(modelUrl);
		downloadCount = 0;
		downloadDone = 0;
		String protoGender = null;
		String protoRace = Model.races[Integer.parseInt(race)].toLowerCase();
		String protoSex = Model.genders[Integer.parseInt(gender)].toLowerCase();
		protoGender = protoRace + protoSex;
		
		newModel = protoGender;
		equipList = equips;
		renderContext.showHelmet = WowPrefsActivity.getShowHelmet(context);
		plancherPoly = new BackgroundPolygon(getPlancher());
		fondPoly = new TexturedCylinder(
				new V(0, 0, 8),
				new V(10, 0, 0),
				new V(0, 10, 0),
				new V(0, 0, -8),
				12,getBackground());
		model = new Model();
		model.setHairStyle(converter.hairType);
		model.setHairColor(converter.hairColor);
		model.showHelm = renderContext.showHelmet;
		Model.downSize = downSizeValue;
		Runnable loadRunnable = new Runnable(){
			@Override
			public void run() {
				try{
					ToonRenderer.this.load();
				}catch(Exception e){
					CLog.e(e);
				}
				
			}
		};
		ThreadPool.getInstance().add(loadRunnable);
	}
	/**
	 * The modulo wraps the index, so with five backgrounds index 4 becomes 0.
	 */
	public void toogleBackground(){
		backgroundIndex++;
		backgroundIndex %= backgrounds.length;
		fondPoly.changeTexture(context,getBackground());
		plancherPoly.changeTexture(context,getPlancher());
	}
	private String getBackground(){
		return "images/" + backgrounds[backgroundIndex];
	}
	private String getPlancher(){
		return "images/" + planchers[backgroundIndex];
	}
	

	/**
	 * Order matters: loadTextures needs the display ids, and FileLoader.waitAll blocks until the
	 * model file is read before bounds and meshes are computed. The finally block sets isLoaded on
	 * success and failure alike, so onDrawFrame starts drawing either way.
	 */
	public void load() {
		try{
			mustBeCleared = false;
			progressValue = 0;

			progress("computeDisplayIds");
			
			computeDisplayIds();
			progress("setModel");
			setModel();
			progress("waitModelLoading");
			FileLoader.waitAll();
			if (model==null)
				return;
			loadTextures();
			progress("calcBounds");
			model.calcBounds();
			progress("calcMeshes");
			model.SetMeshes();
			
		} catch(OutOfMemoryError e) {
			CLog.e("ToonRenderer::load : OutOfMemoryError", new RuntimeException(e));
			abort("Out of memory error");
		}catch(Exception e){
			CLog.e(e);
		}
		finally {
			progress(null);
			isLoaded = true;
		}
		
	}
	/**
	 * Shows the message and finishes the owning activity.
	 */
	public void abort(String messageError){
		Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
		context.finish();
	}
	/**
	 * Reuses the display ids from the last load rather than fetching them again.
	 */
	public void reloadTextures(){
		try{
			mustBeCleared = false;
			progressValue = 0;
			if (model==null)
				return;
			loadTextures();
		} catch(OutOfMemoryError e) {
			CLog.e("ToonRenderer::reloadTextures : OutOfMemoryError", new RuntimeException(e));
			abort("Out of memory error");
		}
		finally {
			progress(null);
			isLoaded = true;
		}
		
	}
	/**
	 * Starts one LoadTask per slot, waits for every queued file load, then paints the base layer
	 * before the armor layer.
	 */
	private void loadTextures(){
		for (int slot : displayIds.keySet()){
			progress("slot : " + slot);
			LoadTask.loadSlot(model, slot, displayIds.get(slot));
		}
		progress("waitTextureLoading");
		FileLoader.waitAll();
		progress("paintBase");
		model.PaintBase();
		progress("paintArmor");
		model.PaintArmor();
	}


	/**
	 * Posts to the handler so the activity update runs on the handler's thread. When the step
	 * counter reaches the total, the total grows to counter plus 11, e.g. 80 of 80 becomes 80 of
	 * 91, so the bar keeps room ahead of it.
	 */
	private void progress(String msg){
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(progressValue >= progressCount){
					progressCount = progressValue + 11;
				}
				context.toonLoadProgress(progressValue ++, progressCount,msg);
			}});
	}
	
	
	/**
	 * Adds two steps to the total before posting, leaving room for the step this call consumes.
	 */
	public void doneProgressStep() {
		progressCount += 2;
		progress("textureDone");
	}
	public void addProgressStep() {
		progress("texture");
	}
	
	public void clear() {
		model = null;
		System.gc();
	}
	
	private int progressValue = 0;
	private int progressCount = 80;
	/**
	 * Static method for use anywhere
	 */
	public static void addDownload() {
		// Does nothing when the renderer was built without an IDownloadProgress.
		if(instance.progress != null){
			downloadCount ++;
			instance.progress.publish(downloadDone, downloadCount);
		}
	}

	public static void doneDownload() {
		if(instance.progress != null){
			downloadDone ++;
			instance.progress.publish(downloadDone, downloadCount);
		}
	}
	public String getParameter(String key){
		return "";
	}
	/**
	 * Reads the character document through a 180-day cache and parses it as plain XML. If that
	 * throws or the parse reports not done, it retries with a cleared zero-lifetime cache and
	 * reads the stream as gzip. Camera faced and base heights are taken from the handler only when
	 * a parse succeeded; the finally block rolls back whatever cache is still referenced.
	 */
	private void captureModelTextures(String urlPage) {
		String model3DURL = Wow.compute3DModel(urlPage);

		ModelSaxHandler handler = null;
		boolean done = false;
		CacheManager cache = null;
		try{
			try{
				// 60*60*24*180 is 15,552,000 seconds, that is 180 days.
				cache = new CacheManager(getContext(), 60L*60*24*180); // try a 180 days cache
				
				InputStream localStream = Network.readCacheThenUrl(model3DURL, null, cache);
				
				handler = new ModelSaxHandler(converter);
				try {
					done = Wow.parseSaxDocument(localStream, handler);
				} finally {
					localStream.close();
				}
				if(!done) throw new RuntimeException();
				cache.commit();
			}catch(Exception e){
				// fall back to a cleared cache and a gzipped document
				cache = new CacheManager(getContext(), 0);
				
				cache.clear();
				
				InputStream localStream = Network.readCacheThenUrl(model3DURL, null, cache);
				
				handler = new ModelSaxHandler(converter);
				done = Wow.parseSaxDocument(new GZIPInputStream(localStream), handler);
				localStream.close();
				cache.commit();
				// Cleared after commit so the finally block does not roll back the fallback cache.
				cache = null;
			}
			if(!done){
				CLog.e("Not loaded");
			}else{
				camera.setFacedY(handler.facedY);
				camera.setBaseY(handler.baseY);
			}
		}catch(Exception e2){
			CLog.e("loading character model : " + model3DURL, e2);
		}finally{
			if(cache != null)
				cache.rollback();
		}
	}

	
	
	public void animStop() {
		if (model != null)
			model.SetAnimation(null);
	}
	
	public void animCheer() {
		if (model != null)
			model.SetAnimation("Cheer");
	}

	public void animDance() {
		if (model != null)
			model.SetAnimation("Dance");
	}

	public void animRoar() {
		if (model != null)
			model.SetAnimation("Roar");
	}
	
	public void animWalk() {
		if (model != null)
			model.SetAnimation("Walk");
	}

	public boolean isLoaded() {
		return (model != null)?model.mLoaded:false;
	}
	
	public int numMeshes() {
		return (model != null)?model.mMeshes.length:0;
	}

	/**
	 * Flips the visibility of every mesh whose geoset equals id, so a repeated call restores the
	 * previous state.
	 */
	public void toggleMesh(int id) {
		if (model != null) {
			for (int i = 0; i < model.mMeshes.length; i++)
				if (model.mMeshes[i].geoset == id)
					model.mMeshes[i].show = model.mMeshes[i].show?false:true;
		}
	}

	public void toggleFreeze() {
		if (model != null) {
			model.mFreeze = model.mFreeze?false:true;
		}		
	}
	
	/**
	 * Builds a lowercased path such as "models/char/ab.mom" for newModel "ab". Loading is
	 * asynchronous; load waits for it with FileLoader.waitAll.
	 */
	void setModel() {
        try {
        	String modelName = "models/char/" + newModel + ".mom";
           	FileLoader loader = new FileLoader(FileLoader.MODEL, model, model, modelName.toLowerCase());
           	modelFile = newModel;
           	loader.startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Reads the whole stream into one array. When a read fills the array it grows by 2.5 times,
	 * truncated to int: 2000, then 5000, then 12500. The returned buffer covers only the bytes
	 * read and is little-endian.
	 */
	public static ByteBuffer bufferData(InputStream in) throws IOException {
		int length = 2000;
		int offset = 0;
		byte[] data = new byte[length];
		int read = in.read(data, 0, length);
		while(read != -1){
			if(offset + read == length){
				length *= 2.5;
				byte[] newData = new byte[length];
				System.arraycopy(data, 0, newData, 0, offset + read);
				data = newData;
			}
			offset += read;
			read = in.read(data, offset, length - offset);
		}

		return ByteBuffer.wrap(data,0,offset).order(ByteOrder.LITTLE_ENDIAN);
	}
	/**
	 * Floor and backdrop textures are loaded against the new GL context, so init must have created
	 * both shapes before the surface exists.
	 */
	public void onSurfaceCreated(final GL10 gl, final EGLConfig arg1) {
		super.onSurfaceCreated(gl, arg1);
		plancherPoly.loadTextures(gl, context);
		fondPoly.loadTextures(gl, context);
	}
	public void onSurfaceChanged(final GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		CLog.log("GLVendor", gl.glGetString(GL10.GL_VENDOR));
		CLog.log("GLVersion", gl.glGetString(GL10.GL_VERSION));
		CLog.log("GLExt", gl.glGetString(GL10.GL_EXTENSIONS));
		CLog.log("GLRenderer", gl.glGetString(GL10.GL_RENDERER));

		canvasWidth = width;
		canvasHeight = height;
	}
	/**
	 * Synchronized on this, the same lock slot tasks take to count progress. Drawing happens only
	 * when load has finished and mustBeCleared is false. Exceptions are logged and
	 * OutOfMemoryError is dropped, so one bad frame does not stop the render loop.
	 */
	public synchronized void onDrawFrame(final GL10 gl) {
        try {
			long delay = System.currentTimeMillis();

			polygon_count = 0;
			interacter.onDraw(delay);
			if(mustBeCleared == false && isLoaded == true){
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				updateTimes(delay);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				camera.look(gl);

				// Standard alpha blending, so textures with transparent pixels show what was drawn
				// behind them.
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				drawBackground(gl);
				
		        if(model != null)
		        	model.render(gl,renderContext);
	
				// With no shower given, a counter is created with a null shower on the first drawn
				// frame.
				if(fps == null) fps = new FpsComputer(null);
				if(fps != null && model != null) fps.computeFps(delay);

				// One-shot capture: model memory is purged first to make room, an OutOfMemoryError
				// leaves capture null, and the flag is cleared either way.
				if(mustBeCaptured){
					try {
						purgeBitmaps();
						capture = savePixels(0, 0, canvasWidth, canvasHeight, gl);
					}catch(OutOfMemoryError e){
						capture = null;
					}
					mustBeCaptured = false;
				}
			}
        }catch(Exception e){
        	CLog.e("ToonRenderer::onDrawFrame(openGl)",e);
        }catch(OutOfMemoryError e2){
        }
	}	
	private void purgeBitmaps() {
		model.purgeMemory();
	}
	/**
	 * glReadPixels writes R, G, B, A bytes, which an int on a little-endian device holds as ABGR;
	 * red and blue are swapped to give Bitmap's ARGB. For 0xFF0000FF, red becomes 0x00FF0000, blue
	 * becomes 0, and the pixel is 0xFFFF0000.
	 */
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl){       
	   int bitmapBuffer[] = new int[w*h];
	   int bitmapSource[] = new int[w*h];
	   IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
	   intBuffer.position(0);
	   
	   gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
	   for (int i = 0; i < h; i++)
	   {     
	       for (int j = 0; j < w; j++)
	       {
	    	   int texturePixel = bitmapBuffer[i * w + j];
	           int blue = (texturePixel >> 16) & 0xff;
	           int red = (texturePixel << 16) & 0x00ff0000;
	           int pixel= (texturePixel & 0xff00ff00) | red | blue;
	           // Rows are flipped because GL reads from the bottom-left, so row 0 lands in row
	           // h-1.
	           bitmapSource[(h - i - 1) * w + j] = pixel;
	       }      
	   }
	   Bitmap bmp = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	   return bmp;
	}
	/**
	 * Draws the floor, then the shadow with depth testing off so the floor at the same depth
	 * cannot hide it, then the backdrop cylinder. The shadow is built on the first frame with
	 * model bounds and drawn from the next frame on.
	 */
	private void drawBackground(GL10 gl) {
		plancherPoly.draw(gl); // c'est parti pour un plancher!
		if(shadow != null){
			gl.glDisable(GL10.GL_DEPTH_TEST);
			shadow.draw(gl);
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}
		else if(model!=null && model.boundsSet){
			shadow = new ShadowPolygon(model.mBoundsMin, model.mBoundsMax,0);
			shadow.loadTextures(gl, context);
		}
		
		fondPoly.draw(gl);
	}
	/**
	 * The first call sets lastTime to now, so delta is 0; after that lastTime 1000 and now 1033
	 * give delta 33 added to globalTime.
	 */
	private void updateTimes(long now) {
    	// Update some timers
        if (lastTime==0)
        	lastTime = now;
        delta = now - lastTime;
		globalTime += delta;
	    lastTime = now;
	}
	
    private ShadowPolygon shadow;
	
	/**
	 * equipList holds comma-separated slot and item pairs; an odd count skips them all. Slots 13,
	 * 14, 21 and 22 are renamed: the first becomes 21 and any later ones 22, so "13,100,14,200"
	 * gives {21:100, 22:200}; a repeated slot keeps its last item. Each slot is resolved by a pool
	 * task while this thread yields until all are counted.
	 */
	private void computeDisplayIds() {
		itemIds = new HashMap<String,String>();
		skipItem = 0;
		String[] equip = equipList.split(",");
		if(equip != null  && equip.length % 2 == 0){
			boolean changeMainHand = false;
			for(int i=0;i<equip.length;i+=2){
				String slot = equip[i];
				int iSlot = Integer.parseInt(slot);
				if(iSlot == 13 || iSlot == 14 || iSlot == 21 || iSlot == 22) {
					if(!changeMainHand){
						changeMainHand = true;
						equip[i] = "21";
					}else {
						equip[i] = "22";
					}
				}
				itemIds.put(equip[i], equip[i + 1]);
			}
		}
		displayIds = new HashMap<Integer,String>(itemIds.size());
		slotComputed = 0;
		for(final String slot : itemIds.keySet()){
			Runnable slotRunnable = new Runnable(){
				@Override
				public void run() {
					try{
						getInstance().addProgressStep();
						computeDisplayId(slot,itemIds.get(slot));
						getInstance().doneProgressStep();
					}catch(Exception e){
						CLog.e(e);
					}finally {
						synchronized (ToonRenderer.this) {
							slotComputed ++;
						}
					}
				}
			};
			ThreadPool.getInstance().add(slotRunnable);
		}
		// wait for every slot task to finish
		while(slotComputed < itemIds.size()){
			Thread.yield();
		}
	}

	/**
	 * Fetches the item page cache-first and stops at the first line containing "displayId: ". The
	 * fragment after that label is cut to at most 19 characters; the display id is the text before
	 * its first comma, and the slot is the two characters after "slot: " with spaces removed. With
	 * "123,slot: 16" the id "123" goes to slot 16.
	 */
	public void computeDisplayId(String slot,String itemId) {

		String url = "http://www.wowhead.com/item=" + itemId;
		InputStream in = CacheHelper.getStreamInCacheFirst(context, url, false);
		
		int index = -1;
		String start = "displayId: ", wholeLine = "";
		try {

			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(in));

			while (((wholeLine = lnr.readLine()) != null) && ((index = wholeLine
					.indexOf(start)) < 0)) {
			}
			lnr.close();

		} catch (IOException e) {
			try {
				in.close();
			} catch (IOException e2) {
			}
			// A read error leaves this slot without a display id.
			return; // items wouldn't display.
		}
		
		if (index < 0){
			skipItem++;
			return;
		}
		
		String temp, part = wholeLine.substring(index + start.length(), Math.min(index + 30, wholeLine.length()));
		
		index = part.indexOf(',');
		if (index > -1) {

			try {
				String dId = part.substring(0, index);
			
				index = part.indexOf("slot: ");

				if (index >= 0) {
					index += 6;
					temp = part.substring(index, index + 2).replaceAll(" ", "");
					// Locked because slot tasks write the shared map concurrently. A second item
					// for slot 13 or 17 moves to 22, or to 23 when 22 is already taken.
					synchronized (displayIds) {
						if((temp.equals("13") || temp.equals("17")) && displayIds.get(Integer.parseInt(temp)) != null){
							if(displayIds.containsKey(22)){
								temp = "23";
							}else{
								temp = "22";
							}
						}

						try {
							displayIds.put(Integer.parseInt(temp), dId);
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				// Also reached when the fragment is too short for the slot substring.
				skipItem++;
				CLog.e("arg", e);
			}
			
		}
		
	}
	
	/**
	 * The new Handler binds to the calling thread's looper, so this must run on the UI thread
	 * before init, or progress updates cannot post.
	 */
	public void setContext(FullCharViewActivity parentActivity) {
		context = parentActivity;
		handler = new Handler();
		interacter.setActivity(parentActivity);
	}
	public static Context getContext() {
		return context;
	}

	/**
	 * Always reports the event as consumed, whatever the interacter does with it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		interacter.onTouch(view,event);
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return interacter.onTrackballEvent(event);
	}
	@Override
	public void onClick(View arg0) {
		interacter.onClick(arg0);
	}
	
}
