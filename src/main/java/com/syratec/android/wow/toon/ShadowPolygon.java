/*
 * Builds a flat textured quad at height min.z plus waist, using an x/y box widened from the given
 * bounds. The overridden getters return its four corners, texture coordinates and two triangles.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.opengl.AbstractTexturedObject;

import javax.vecmath.Point3f;

public class ShadowPolygon extends AbstractTexturedObject {

	public ShadowPolygon(Point3f min, Point3f max, float waist) {
		super("images/shadow.png");
		// X bounds are scaled by 1.4 and 1.5 and y bounds are doubled, so min.x -1 and max.x 1
		// span -1.4 to 1.5.
		this.h = min.z + waist;
		this.minX=min.x*1.4f;
		this.minY=min.y*2;
		this.maxX=max.x*1.5f;
		this.maxY=max.y*2;
		init();
	}

	@Override
	protected float[] getTextureCoords() {
		// The (u,v) pairs follow vertex order: corner 0 gets (1,1), corner 1 (0,1), corner 2 (0,0)
		// and corner 3 (1,0).
		return new float[] { oone, oone, 0.0f, oone, 0.0f, 0.0f, oone,
				0.0f };
	}

	@Override
	protected byte[] getIndices() {
		// Index 1 keeps its default 0, so the triangles are (3,0,1) and (3,1,2), which together
		// cover the four corners in getVertices.
		final byte[] indices = new byte[6];
		indices[0] = 3;
		indices[2] = 1;
		indices[3] = 3;
		indices[4] = 1;
		indices[5] = 2;
		return indices;
	}

	@Override
	protected float[] getVertices() {
		final float[] vertices = { minX, minY, h 		
				, maxX, minY, h, 
				 maxX, maxY, h,  
				 minX, maxY, h };
		return vertices;
	}

	private final static float oone = 1.0f;
	private float h;
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
}
