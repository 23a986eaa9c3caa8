package com.syratec.android.common.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTexture {

	public static void deleteTexture(GL10 gl, int tId) {
		int tmp[] = new int[] { tId };
		gl.glDeleteTextures(1, tmp, 0);
		CGL.testError(gl);
	}

	/**
	 * Get a valid texture id (thru OpenGl call) and use it for the specified bitmap.
	 * 
	 * <p>
	 * caller must deleted (thru {@code deleteTexture(GL10, int)}) the id returned.
	 * </p>
	 * 
	 * @param gl
	 *            GL reference
	 * @param image
	 *            bitmap to transit to GL
	 * @return texture id valid
	 */
	public static int getTexture(GL10 gl, Bitmap image) {
		int tmp[] = new int[1];
		gl.glGenTextures(1, tmp, 0);
		CGL.testError(gl);

		int textureID = tmp[0];
		// Texture image and parameter calls below act on the currently bound texture, so the bind
		// must come first.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		CGL.testError(gl);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
		CGL.testError(gl);

		// No mipmaps are uploaded, so the min filter must be a non-mipmap mode such as GL_LINEAR
		// for the texture to be usable.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		CGL.testError(gl);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		CGL.testError(gl);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		CGL.testError(gl);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		CGL.testError(gl);

		return textureID;
	}
}
