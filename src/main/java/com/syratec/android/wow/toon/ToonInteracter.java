/*
 * Turns touch, trackball and view events from the character screen into actions on a ToonRenderer.
 * Drags rotate the camera, trackball motion and held zoom buttons zoom it, and touch down/up
 * freezes and resumes animation. Button clicks toggle weapon, helmet and background and switch
 * animations. The screenshot button annotates the next captured frame, saves it as a JPEG and
 * offers it to a share chooser. The zoom buttons only set flags; onDraw applies the zoom each
 * frame in proportion to elapsed time. setActivity must run before any tap reaches onClick(int).
 */
package com.syratec.android.wow.toon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.FullCharViewActivity;
import com.syratec.android.wow.R;

import java.io.File;
import java.io.FileOutputStream;

public class ToonInteracter extends AbstractInteracter {

	private boolean isButtonsVisible;
	private ToonRenderer renderer;
	/**
	 * Walk toggle state, either STAND or WALK.
	 */
	private int state=STAND;
	/**
	 * Starts as ROAR, so the first roar tap plays cheer, and taps then alternate.
	 */
	private int lastRoar=ROAR;
	/**
	 * Roar and walk clear this without calling animStop, so the next dance tap starts dancing.
	 */
	private boolean isDancing=false;
	public ToonInteracter(
			ToonRenderer renderer) {
		this.renderer=renderer;
	}

	private IButtonVisible activity;
	/**
	 * The stored reference is used without a null check by onClick(int).
	 */
	public void setActivity(FullCharViewActivity c) {
		activity=c;
	}

	@Override
	protected void onTouchDown() {
		try{
			// Animation is held still while a finger is down and resumes in onTouchUp.
			renderer.renderContext.freezeAnimation=true;
		}catch (Exception e) {
			CLog.e(e);			
		}
	}

	@Override
	protected void onTouchUp() {
		try{
			renderer.renderContext.freezeAnimation=false;
		}catch (Exception e) {
			CLog.e(e);			
		}
	}

	@Override
	protected void onClick(int count) {
		// Every click flips overlay visibility, whatever the count.
		isButtonsVisible=!isButtonsVisible;
		activity.setOpenGlButtonVisible(isButtonsVisible);
	}

	@Override
	protected void onDrag(MotionEvent e,float dx,float dy) {
		try{
			// Horizontal drag is negated and divided by 900, vertical divided by 2000; dx 90 gives
			// a -0.1 rotation.
			renderer.camera.rotate(-dx/900f, dy/2000f);
		}catch (Exception e2) {
			CLog.e(e2);			
		}
	}

	
	

	@Override
	public boolean onTrackballEvent (MotionEvent e){
		try{
			// Trackball x is multiplied by 4, and the event is always reported as consumed.
			renderer.camera.zoom(4*e.getX());
		}catch (Exception e2) {
			CLog.e(e2);			
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		try{
			if (v.getId()==R.id.toon_toggle_sword){
				renderer.renderContext.toogleWeapon();
			}
			if (v.getId()==R.id.toon_toggle_helmet){
				renderer.renderContext.toogleHelmet();
				// Copies the new helmet flag to the shared static model and rebuilds its meshes so
				// the change shows.
				ToonRenderer.model.showHelm=renderer.renderContext.showHelmet;
				ToonRenderer.model.SetMeshes();
			}
			if (v.getId()==R.id.toon_background){
				renderer.toogleBackground();
			}
			if (v.getId()==R.id.toon_dance){
				if (!isDancing){
					renderer.animDance();
				}else{
					renderer.animStop();
				}
				isDancing=!isDancing;
			}
			if (v.getId()==R.id.toon_roar){
				isDancing=false;
				if (lastRoar == CHEER){
					renderer.animRoar();
					lastRoar=ROAR;
				}else{
					renderer.animCheer();
					lastRoar=CHEER;				
				}
			}
			if (v.getId()==R.id.toon_walk){
				isDancing=false;
				if (state==STAND){
					renderer.animWalk();
					state=WALK;
				}else{
					renderer.animStop();
					state=STAND;				
				}
			}
			if (v.getId()==R.id.toon_screenshot){
				// wait until the renderer has captured the next frame
				renderer.mustBeCaptured=true;
				// This spins with Thread.yield until mustBeCaptured turns false, with no timeout.
				while (renderer.mustBeCaptured){
					Thread.yield();
				}
				Bitmap bm=renderer.capture;
				// A missing capture goes to the OutOfMemoryError handler below.
				if (bm==null){
					throw new OutOfMemoryError();
				}
				// Canvas needs a mutable bitmap, so the capture is copied to ARGB_8888 and the
				// original is recycled.
				Bitmap mutable=bm.copy(Bitmap.Config.ARGB_8888,true);
				bm.recycle();
				Paint p = new Paint();
				p.setTextSize(25f);
				p.setColor(Color.WHITE);
				p.setAntiAlias(true);
				Canvas aCanvas = new Canvas(mutable);
				aCanvas.drawText("Rendered on an Android Phone",5, 20, p);
				aCanvas.drawText("with \"Wow Droid Armory\"",5, 45, p);
				aCanvas.drawText("by Alex Example",5, 70, p);
				p.setTextSize(12f);
				aCanvas.drawText("(Beta test version)",125, 70, p);
				aCanvas.drawText("(These texts will be removed soon)",0, 260, p);

				final Drawable d=ToonRenderer.getContext().getResources().getDrawable(R.drawable.wow_logo);
				Bitmap logo=((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888,false);
				int milieu = mutable.getWidth()/2;
				
				int width=logo.getWidth();
				int height=logo.getHeight();
				// The logo is scaled to 280 px wide with its aspect kept; a 560x200 logo gives
				// ratio 2.8 and destH 100. It is centred, with its bottom 10 px above the image
				// bottom.
				float ratio=width/(float)height;
				int destW = 280;
				int destH= (int)(destW/ratio);
				int y = mutable.getHeight()-10;
				Rect src=new Rect(0,0,width-1,height-1);
				Rect dst = new Rect(milieu-destW/2,y-destH,milieu+destW/2,y);
				aCanvas.drawBitmap(logo, src, dst, p);
				logo.recycle();
				
				final String file="/mnt/sdcard/.com.syratec.android.wow/screenshot.jpg";
				FileOutputStream Os = new FileOutputStream(file);
				// Quality 100 JPEG; the stream is closed before the file URI is shared.
				mutable.compress(Bitmap.CompressFormat.JPEG, 100,  Os);
				Os.close();
				mutable.recycle();
				Uri U = Uri.fromFile(new File(file));
				Intent i = new Intent("android.intent.action.SEND");
				i.setType("image/jpg");
				i.putExtra(android.content.Intent.EXTRA_STREAM, U);
				ToonRenderer.getContext().startActivity(Intent.createChooser(i, "Send Image To:"));
			}
		}catch (Exception e) {
			CLog.e(e);			
			Toast.makeText(ToonRenderer.getContext(),"An error occured. Please try again",Toast.LENGTH_SHORT).show();
		} catch (OutOfMemoryError t) {
			System.gc();
			CLog.e(new RuntimeException(t));
			Toast.makeText(ToonRenderer.getContext(),"Out of memory error. Please try again",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onViewTouch(View v, MotionEvent event) {
		try{
			// Each zoom flag holds from ACTION_DOWN to ACTION_UP and the touch is consumed; other
			// views return false.
			if (v.getId()==R.id.toon_zoom_minus){
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					isZoomingOut=true;
				}
				if (event.getAction()==MotionEvent.ACTION_UP){
					isZoomingOut=false;
				}
				return true;
			}
			if (v.getId()==R.id.toon_zoom_plus){
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					isZoomingIn=true;
				}
				if (event.getAction()==MotionEvent.ACTION_UP){
					isZoomingIn=false;
				}
				return true;
			}
		}catch (Exception e) {
			CLog.e(e);			
		}
		return false;
	}

	private boolean isZoomingIn;
	private boolean isZoomingOut;
	private long lastDraw;
	@Override
	public void onDraw(long now) {
		try{
			super.onDraw(now);
			// Elapsed time is divided by 60, so 30 units since the last frame gives a step of 0.5,
			// negative to zoom in and positive to zoom out.
			float delta=(now-lastDraw)/60f;
			if (isZoomingIn){
				renderer.camera.zoom(-delta);
			}
			if (isZoomingOut){
				renderer.camera.zoom(delta);
			}
			// This updates every frame even when not zooming, so a fresh press starts from a
			// one-frame delta.
			lastDraw=now;
		}catch (Exception e) {
			CLog.e(e);			
		}
	}

	/**
	 * Lets the host show or hide the OpenGL overlay buttons when the view is tapped.
	 */
	public interface IButtonVisible {
		void setOpenGlButtonVisible(boolean isButtonVisible);
	}
	
	
	/**
	 * STAND/WALK and ROAR/CHEER reuse the values 0 and 1 but belong to separate state fields.
	 */
	private static final int STAND=0;
	private static final int WALK=1;
	private static final int ROAR=0;
	private static final int CHEER=1;
}
