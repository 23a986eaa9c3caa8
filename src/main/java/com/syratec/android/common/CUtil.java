/*
 * Static helpers for bitmaps plus a blocking sleep. createMaskedImage draws the mask through a
 * color filter into a new ARGB_8888 bitmap the size of src. It then paints src over that result
 * with SRC_ATOP, so src shows only where the mask left alpha. writeBitmap layers one bitmap over
 * another at the origin.
 */
package com.syratec.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CUtil {

	public static final void delay(long seconds) {
		try {
			// Seconds are converted to milliseconds. An interrupt ends the wait early and does not
			// reach the caller.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {

		}
	}

	public static final Bitmap createMaskedImage(Bitmap src, Bitmap mask, Paint paint) {
		
		// A Paint passed in is changed by this call and ends with SRC_ATOP set and no color
		// filter.
		if (paint == null) paint = new Paint();
		
		final Bitmap.Config config = Bitmap.Config.ARGB_8888;
		final Bitmap outputBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
		final Canvas canvas = new Canvas(outputBitmap);

		// Rows give R, G, B and A in order. The last row copies the mask's red channel into output
		// alpha, so how red the mask is decides how much of src shows at each pixel.
		final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new float[] {
		//@formatter:off
		          0 ,  0 ,  0 ,  0 ,  1 ,
		          0 ,  0 ,  0 ,  0 ,  1 ,
		          0 ,  0 ,  0 ,  0 ,  1 ,
		          1 ,  0 ,  0 ,  0 ,  0
		      //@formatter:on
		});

		paint.setColorFilter(cf);
		paint.setXfermode(null);
		canvas.drawBitmap(mask, 0, 0, paint);
		
		paint.setColorFilter(null);
		// SRC_ATOP keeps the alpha already drawn from the mask and only puts src colors there, so
		// areas the mask left transparent stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(src, 0, 0, paint);

		return outputBitmap;
	}

	public static final Bitmap createMaskedImage(Bitmap src, Bitmap mask) {
		return createMaskedImage(src, mask, null);
	}
	
	/**
	 * With a null destination, tabard is returned unchanged. Otherwise tabard is drawn onto
	 * destination, which is modified in place and returned.
	 */
	public static Bitmap writeBitmap(Bitmap destination, Bitmap tabard) {

		// Check if we need to save on top of an existing bitmap or not, first invocation
		if (destination != null) {

			// Overlay the two bitmaps and save the result one on top of the other
			Canvas canvas = new Canvas(destination);
			canvas.drawBitmap(tabard, 0.0f, 0.0f, null);

			tabard = destination;
		}

		return tabard;
	}
}
