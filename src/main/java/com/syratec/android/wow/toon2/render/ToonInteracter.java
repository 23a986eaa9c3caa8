/*
 * Turns touches, drags, trackball moves, zoom-button presses and button clicks into camera moves
 * and animation calls on the renderer given at construction. The camera is read from the renderer
 * again on every event, so it follows any camera the renderer swaps in. Zoom buttons only set
 * flags, and the GL thread's call to draw turns them into zoom steps. A screenshot asks the
 * renderer for a capture through its mustBeCaptured flag, waits for that flag to clear, then
 * stamps text and a logo on the image, saves it as a JPEG and offers it to a share chooser.
 */
package com.syratec.android.wow.toon2.render;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import com.syratec.android.wow.R;
import com.syratec.android.wow.Toon3DViewActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ToonInteracter extends AbstractInteracter {

	/**
	 * STAND and WALK are values of state, while ROAR and CHEER are values of lastRoar, so the
	 * equal numbers never meet.
	 */
	private static final int STAND = 0;
	private static final int WALK = 1;
	private static final int ROAR = 0;
	private static final int CHEER = 1;

	private ToonRenderer renderer;
	private int state = STAND;

	private int lastRoar = ROAR;

	private boolean isDancing = false;

	/**
	 * Set to true by the renderer when it loads an NPC, so that a tap plays the roar there.
	 */
	private boolean roarOnTap = false;

	private boolean isZoomingIn;
	private boolean isZoomingOut;
	/**
	 * Time of the previous draw, so each draw zooms in proportion to the time since the last
	 * frame.
	 */
	private long lastDraw;

	private boolean isButtonsVisible;
	private IButtonVisible activity;

	public void setActivity(Toon3DViewActivity activity) {
		this.activity = activity;
	}

	public ToonInteracter(ToonRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	protected void onTouchDown() {

	}

	@Override
	protected void onTouchUp() {
	}

	@Override
	protected void onClick(int count) {
		// A tap roars on NPC scenes and otherwise flips the on-screen buttons; activity must have
		// been set first, which the renderer's constructor does.
		if (roarOnTap) {
			renderer.animRoar();
		} else {
			isButtonsVisible = !isButtonsVisible;
			activity.setOpenGlButtonVisible(isButtonsVisible);
		}
	}

	@Override
	protected void onDrag(MotionEvent event, float dx, float dy) {
		try {

			float angle = renderer.camera.getInclinaison();

			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);

			float rx, ry;

			// Rotates the drag vector by the camera inclination: at angle 0 the drag passes
			// through unchanged, and at π/2 (dx, dy) becomes (-dy, dx). The first part turns the
			// camera and the second moves it.
			rx = dx * cos - dy * sin; // correction
			ry = dx * sin + dy * cos; // correction

			renderer.camera.rotate(rx, 0);
			renderer.camera.translate(0, ry);
		} catch (Exception e) {
			CLog.e(e);
		}

	}

	@Override
	protected void onDoubleDrag(MotionEvent event, float dx, float dy) {
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		try {
			renderer.camera.zoom(event.getX() * 4.0f);
		} catch (Exception e) {
			CLog.e(e);
		}
		return true;
	}

	@Override
	public void onClick(final View v) {
		try {
			if (v.getId() == R.id.toon_background) {
				renderer.toogleBackground();
			}
			if (v.getId() == R.id.toon_dance) {
				if (isDancing == false) {
					renderer.animDance();
				} else {
					renderer.animStop();
				}
				isDancing = !isDancing;

			}
			if (v.getId() == R.id.toon_roar) {
				// Walk and roar stop any dance, so the next dance press starts a dance instead of
				// stopping one.
				isDancing = false;
				// Alternates the two animations; since lastRoar starts at ROAR, the first press
				// plays the cheer.
				if (lastRoar == CHEER) {
					renderer.animRoar();
					lastRoar = ROAR;
				} else {
					renderer.animCheer();
					lastRoar = CHEER;
				}
			}
			if (v.getId() == R.id.toon_walk) {
				isDancing = false;
				if (state == STAND) {
					renderer.animWalk();
					state = WALK;
				} else {
					renderer.animStop();
					state = STAND;
				}
			}
			if (v.getId() == R.id.toon_screenshot) {
				// onDrawFrame answers the request after rendering a frame and then clears the
				// flag, whether or not the read succeeded, so this loop ends. A null capture means
				// the pixel read ran out of memory, and the OutOfMemoryError thrown below is
				// handled by the second catch.
				renderer.mustBeCaptured = true;
				while (renderer.mustBeCaptured) {
					Thread.yield();
				}
				Bitmap bm = renderer.capture;

				if (bm == null) {
					throw new OutOfMemoryError();
				}
				// Canvas needs a mutable bitmap, so the capture is copied and the original is
				// recycled.
				Bitmap mutable = bm.copy(Bitmap.Config.ARGB_8888, true);
				bm.recycle();
				bm = mutable;
				Paint paint = new Paint();

				paint.setTextSize(25);
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				Canvas canvas2 = new Canvas(bm);
				canvas2.drawText("Rendered on an Android Phone", 5, 20, paint);
				canvas2.drawText("with \"Wow Droid Armory\"", 5, 45, paint);
				canvas2.drawText("by Zelkor", 5, 70, paint);
				paint.setTextSize(12);

				Resources res = ToonRenderer.getContext().getResources();
				Drawable wow = res.getDrawable(R.drawable.wow_logo);
				Bitmap map2 = ((BitmapDrawable) wow).getBitmap();
				int milieu = bm.getWidth() / 2;
				int tw = map2.getWidth();
				int th = map2.getHeight();
				// The logo is scaled to 280 px wide with its aspect kept: a 400×100 logo gives r =
				// 4 and dh = 70. It is centred and sits 10 px above the bottom edge.
				float r = ((float) tw) / ((float) th);
				int dw = 280;
				int dh = (int) (dw / r);

				int ty = bm.getHeight() - 10;

				Rect src = new Rect(0, 0, tw - 1, th - 1);
				Rect dst = new Rect(milieu - dw / 2, ty - dh, milieu + dw / 2, ty);

				// The logo bitmap belongs to the shared resources: it is not recycled.
				canvas2.drawBitmap(map2, src, dst, paint);

				String file = "/mnt/sdcard/com.syratec.android.wow/screenshot.jpg";
				new File(file).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(CompressFormat.JPEG, 100, out);
				out.close();
				bm.recycle();
				Uri pictureUri = Uri.fromFile(new File(file));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpg");

				shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);

				ToonRenderer.getContext().startActivity(
						Intent.createChooser(shareIntent, "Send Image To:"));

			}

		} catch (Exception e) {
			CLog.e(e);
			Toast.makeText(ToonRenderer.getContext(),
					"An error occured. Please try again", Toast.LENGTH_SHORT)
					.show();
		} catch (OutOfMemoryError x) {
			System.gc();
			CLog.e(new RuntimeException(x));
			Toast.makeText(ToonRenderer.getContext(), "Out of memory error",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onViewTouch(View v, MotionEvent event) {
		try {
			// Holding a zoom button sets its flag on ACTION_DOWN and clears it on ACTION_UP. These
			// views return true to consume the event; any other view returns false.
			if (v.getId() == R.id.toon_zoom_minus) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isZoomingOut = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isZoomingOut = false;
				}
				return true;
			} else if (v.getId() == R.id.toon_zoom_plus) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isZoomingIn = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isZoomingIn = false;
				}
				return true;
			}
		} catch (Exception e) {
			CLog.e(e);

		}
		return false;
	}

	@Override
	public void draw(long currentTime) {
		try {
			super.draw(currentTime);
			// Milliseconds since the last frame divided by 60: a 30 ms frame gives a zoom step of
			// 0.5, which is negative when zooming in.
			float delta = (currentTime - lastDraw);
			delta /= 60f;
			if (isZoomingIn) {
				renderer.camera.zoom(-delta);
			}
			if (isZoomingOut) {
				renderer.camera.zoom(delta);
			}

			lastDraw = currentTime;
		} catch (Exception e) {
			CLog.e(e);

		}
	}

	@Override
	protected void onZoom(float value) {
		try {
			// A pinch scale of 2 gives about -0.69, the same sign as the zoom-in button. A scale
			// of 0.5 gives +0.69, and a scale of 1 gives no zoom.
			double ln = -Math.log(value);
			renderer.camera.zoom(ln);
		} catch (Exception e) {
		}
	}

	public void setRoarOnTap(boolean b) {
		roarOnTap = b;
	}

	public interface IButtonVisible {
		void setOpenGlButtonVisible(boolean b);
	}
}
