package com.syratec.android.wow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.syratec.android.common.network.CLog;

public class BitmapUtils {


	/**
	 * The cast requires the resource to be a plain bitmap drawable; any other drawable type throws
	 * ClassCastException.
	 */
	public static final Bitmap getBitmapFromResource(Context context, int resourceId) {
		BitmapDrawable bmp = (BitmapDrawable) context.getResources().getDrawable(resourceId);
		Bitmap image = bmp.getBitmap();
		return image;
	}

	/**
	 * Crop the image to a new bitmap.
	 * 
	 * @param image
	 *            the bitmap to crop
	 * @param dx1
	 *            the starting coordinate in pixel of the crop: <code>x</code> component
	 * @param dy1
	 *            the starting coordinate in pixel of the crop: <code>y</code> component
	 * @param sx
	 *            the width in pixel of the crop
	 * @param sy
	 *            the height in pixel of the crop
	 * @param config
	 *            the configuration of the resulting bitmap
	 * @return the cropped bitmap, or <code>null</code> if it could not be created.
	 */
	public static final Bitmap cropBitmap(Bitmap image, int dx1, int dy1, int sx, int sy,
			Bitmap.Config config) {
		// The size is read before the try block only so that the error log can report it.
		int width = image.getWidth();
		int height = image.getHeight();
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(sx, sy, config);
			// The stride equals sx, so the rows are packed back to back: a 32x16 crop needs 512
			// ints.
			int[] pixels = new int[sx * sy]; // pixels of the area, row by row
			image.getPixels(pixels, 0, sx, dx1, dy1, sx, sy); // read the pixels
			result.setPixels(pixels, 0, sx, 0, 0, sx, sy); // write the pixels
		} catch (Exception e) {
			CLog.e("CropBitmap([image(" + width + "," + height + ")], " + dx1 + ", " + dy1 + ", "
					+ sx + ", " + sy + ", " + config + ")", e);
		}
		return result;
	}

	/**
	 * Copy an image on another bitmap.
	 * 
	 * @param dest
	 *            the bitmap on which it is copied
	 * @param source
	 *            the bitmap to copy
	 * @param dx1
	 *            the starting coordinate in pixel of the copy: <code>x</code> component
	 * @param dy1
	 *            the starting coordinate in pixel of the copy: <code>y</code> component
	 * @return the bitmap on which it is copied, modified.
	 */
	public static final Bitmap copyOn(Bitmap dest, Bitmap source, int dx1, int dy1) {
		// The source must fit inside dest at (dx1, dy1), and dest must be mutable. Otherwise
		// setPixels throws, the error is logged, and dest is returned.
		int sx = source.getWidth();
		int sy = source.getHeight();
		int size = sx * sy;
		try {
			int[] pixels = new int[size]; // pixels of the source, row by row
			source.getPixels(pixels, 0, sx, 0, 0, sx, sy);
			dest.setPixels(pixels, 0, sx, dx1, dy1, sx, sy);
		} catch (Exception e) {
			CLog.e("copyOn([image(" + dest.getWidth() + "," + dest.getHeight() + ")], [image(" + sx
					+ "," + sy + ")]," + dx1 + ", " + dy1 + ")", e);
		}
		return dest;
	}
}
