/*
 * Scene variant with a sky sphere and a floor lowered to z = -1.5. draw paints the sky and then
 * the floor with depth testing and blending on, clears depth, and then draws the shadow with depth
 * testing off. The shadow is created once, on the first createShadow call that receives a Model
 * whose bounds are set, and its height is tied to the floor height.
 */
package com.syratec.android.wow.toon2.background;

import android.content.Context;

import com.syratec.android.common.opengl.CGL;
import com.syratec.android.wow.Toon3DViewActivity;
import com.syratec.android.wow.toon2.Model;

import javax.microedition.khronos.opengles.GL10;

public class ItemScene extends Scene {

	private BackgroundPolygon plancherPoly = new BackgroundPolygon("images/boss_ground", -1.5f);
	private ShadowPolygon shadow;
	private Sphere sky = new Sphere("images/sky");

	@Override
	public void toogleBackground(Context context) {
	}

	@Override
	public void loadTextures(GL10 gl, Toon3DViewActivity context) {
		plancherPoly.loadTextures(gl, context);
		sky.loadTextures(gl, context);
	}

	@Override
	public void createShadow(GL10 gl, Context context, Model p) {
		if (shadow==null && p!=null && p.boundsSet) {
			// At -1.49 the shadow lies 0.01 above the floor at -1.5; both heights must move
			// together if the floor is moved.
			shadow=new ShadowPolygon(p.mBoundsMin, p.mBoundsMax, 0, -1.49f);
			shadow.loadTextures(gl, context);
			shadow.setBlend(true);
		}
	}

	@Override
	public void draw(GL10 gl, Model p) {
	    // Gere le test de profondeur
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    
	    // Gere la transparence
	    gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    // Fond + Sol
	    sky.draw(gl);
		plancherPoly.draw(gl);
		
		// Discards the sky and floor depths so that nothing drawn afterwards is hidden behind
		// them.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		if (shadow!=null) {
			gl.glDisable(GL10.GL_DEPTH_TEST);
			CGL.testError(gl);
			shadow.draw(gl);
		}

		// Depth testing is always left on when draw returns.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		CGL.testError(gl);		
	}
}
