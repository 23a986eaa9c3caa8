/*
 * Passes a decoded texture bitmap and the GL10 context to GLTexture.getTexture and returns its int
 * result unchanged.
 */
package com.syratec.android.wow.toon2.render;

import android.graphics.Bitmap;

import com.syratec.android.common.opengl.GLTexture;

import javax.microedition.khronos.opengles.GL10;

public class ModelTextureRenderer {
	
	public static int getTexture(GL10 gl, Bitmap mTexture)
	{
		return GLTexture.getTexture(gl, mTexture);
	}
}
