/*
 * Defines a flat 60 by 60 square, centred on the origin in the plane z = h, with the texture tiled
 * across it for the textured-object base to draw as a floor.
 */
package com.syratec.android.wow.toon2.background;

import com.syratec.android.common.opengl.AbstractTexturedObject;

public class BackgroundPolygon extends AbstractTexturedObject {

	private float h = 0;
	private static final float HALF_SIZE = 30;
	private static final float TEXTURE_REPEAT=6;

	public BackgroundPolygon(String texture, float hauteur) {
		super(texture);
		h = hauteur;
		init();
	}

	public BackgroundPolygon(String texture) {
		this(texture, 0);
	}


	@Override
	protected float[] getTextureCoords() {		
		// (u, v) pairs for corners 0 to 3 of getVertices: corner 0 at (-x, -y) gets (6, 6) and
		// corner 2 at (+x, +y) gets (0, 0), so u falls as x rises.
		return new float[] { TEXTURE_REPEAT, TEXTURE_REPEAT, 0.0f, TEXTURE_REPEAT, 0.0f, 0.0f, TEXTURE_REPEAT, 0.0f };
	}

	@Override
	protected byte[] getIndices() {
		byte[] indices = new byte[3*2];    
		
	    // Triangles 3-0-1 and 3-1-2 share the diagonal from corner 3 to corner 1 and together
	    // cover the square.
	    indices[0*3+0] = 3;
	    indices[0*3+1] = 0;
	    indices[0*3+2] = 1;
	    
	    indices[1*3+0] = 3;
	    indices[1*3+1] = 1;
	    indices[1*3+2] = 2;

	    
	    return indices;
	}

	@Override
	protected float[] getVertices() {
		// X Y Z
		float[] vertices = {
			-HALF_SIZE, -HALF_SIZE, h, 
			 HALF_SIZE, -HALF_SIZE, h, 
			 HALF_SIZE,  HALF_SIZE, h, 
			-HALF_SIZE,  HALF_SIZE, h, 
		};
		return vertices;
	}
}
