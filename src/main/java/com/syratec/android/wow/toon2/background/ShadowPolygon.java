/*
 * Builds a flat textured rectangle at height h from a model's bounding box, scaled outward, to be
 * drawn as a shadow beneath the model. The bounds are read and scaled once in the constructor, and
 * only the x and y extents are kept.
 */
package com.syratec.android.wow.toon2.background;

import com.syratec.android.common.opengl.AbstractTexturedObject;

import javax.vecmath.Point3f;

public class ShadowPolygon extends AbstractTexturedObject {

	private float minX, minY, maxX, maxY;
	private float h = 0;
	private static final float TEXTURE_REPEAT=1;

	public ShadowPolygon(Point3f min, Point3f max, float zBias, float hauteur) {
		super("images/shadow");
		// The bounds are multiplied rather than offset, so the rectangle grows around the origin;
		// for example, x bounds of -0.5 and 0.5 become -1.2 and 1.25.
		minX=min.x*2.4f;
		minY=min.y*3;
		maxX=max.x*2.5f;
		maxY=max.y*3;
		h = hauteur;
		init();
	}

	public ShadowPolygon(Point3f min, Point3f max, float zBias) {
		this(min, max, zBias, 0);
	}

	@Override
	protected float[] getTextureCoords() {		
		// With TEXTURE_REPEAT at 1, the texture is stretched once across the rectangle, using the
		// corner order of getVertices.
		return new float[] { TEXTURE_REPEAT, TEXTURE_REPEAT, 0.0f, TEXTURE_REPEAT, 0.0f, 0.0f, TEXTURE_REPEAT, 0.0f };
	}

	@Override
	protected byte[] getIndices() {
		byte[] indices = new byte[3*2];    
		
	    // Triangles 3-0-1 and 3-1-2 share the diagonal from corner 3 to corner 1 and together
	    // cover the rectangle.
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
			 minX, minY, h, 
			 maxX, minY, h, 
			 maxX, maxY, h, 
			 minX, maxY, h, 
		};
		return vertices;
	}
}
