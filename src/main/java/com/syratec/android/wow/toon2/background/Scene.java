/*
 * Default scene: a textured floor square plus a textured cylinder as backdrop, both taking their
 * textures from one of two pairs chosen by backgroundIndex. setRace picks the pair from a race
 * number, and toogleBackground cycles through the pairs; both pass the new names to the floor and
 * cylinder through changeTexture. draw paints the floor and shadow with depth testing off, so they
 * never hide anything, then turns it back on before drawing the cylinder.
 */
package com.syratec.android.wow.toon2.background;

import android.content.Context;

import com.syratec.android.common.opengl.CGL;
import com.syratec.android.common.opengl.TexturedCylinder;
import com.syratec.android.common.opengl.V;
import com.syratec.android.wow.Toon3DViewActivity;
import com.syratec.android.wow.toon2.Model;

import javax.microedition.khronos.opengles.GL10;

public class Scene {

	/**
	 * backgrounds and planchers are parallel arrays indexed by backgroundIndex, so they must keep
	 * the same length.
	 */
	private String[] backgrounds = { "stormwind", "orgrimmar" };
	private String[] planchers = { "base_sw", "base_og" };
	/**
	 * These initialisers run while backgroundIndex is still 0, so both objects start with the
	 * first pair.
	 */
	private BackgroundPolygon plancherPoly = new BackgroundPolygon(getPlancher());
	private TexturedCylinder fondPoly = new TexturedCylinder(new V(0, 0, 9), new V(10, 0, 0),
			new V(0, 10, 0), new V(0, 0,-10), 12, getBackground());
	private int backgroundIndex;
	private ShadowPolygon shadow;

	private String getBackground() {
		return "images/" + backgrounds[backgroundIndex];
	}

	private String getPlancher() {
		return "images/" + planchers[backgroundIndex];
	}

	public void setRace(Context context, final int race) {
		// Races 2, 5, 6, 8, 9 and 10 select index 1; any other value, including an unknown one,
		// falls back to 0.
		backgroundIndex = 0;
		switch (race) {
		case 2:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
			backgroundIndex = 1;
			break;
		}
		updateBackground(context);
	}

	public void toogleBackground(Context context) {
		backgroundIndex++;
		// Wraps around the array: with two entries, index 1 goes back to 0.
		backgroundIndex %= backgrounds.length;
		updateBackground(context);
	}

	private void updateBackground(Context context) {
		fondPoly.changeTexture(context, getBackground());
		plancherPoly.changeTexture(context, getPlancher());
	}

	public void loadTextures(GL10 gl, Toon3DViewActivity context) {
		plancherPoly.loadTextures(gl, context);
		fondPoly.loadTextures(gl, context);
	}

	public void createShadow(GL10 gl, Context context, Model p) {
		if (shadow==null && p!=null && p.boundsSet) {
			// Created only once, on the first call whose model has its bounds set; later calls
			// keep this shadow.
			shadow=new ShadowPolygon(p.mBoundsMin, p.mBoundsMax, 0);
			shadow.loadTextures(gl, context);
			shadow.setBlend(true);
		}
	}

	public void draw(GL10 gl, Model p) {
	    // Gere le test de profondeur
	    gl.glDisable(GL10.GL_DEPTH_TEST);
	    
	    // Fond + Sol
		plancherPoly.draw(gl);
		// Drawn right after the floor with depth testing still off, so it always shows on top of
		// the floor.
		if (shadow!=null) shadow.draw(gl);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		CGL.testError(gl);
		// The cylinder is drawn last, with depth testing on.
		fondPoly.draw(gl);
	}
}
