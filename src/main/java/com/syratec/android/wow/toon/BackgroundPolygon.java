/*
 * Describes a 60 by 60 square lying in the z = 0 plane and centred on the origin, whose texture
 * repeats six times along each side. The constructor passes the resource name to the parent and
 * then calls init.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.opengl.AbstractTexturedObject;

public class BackgroundPolygon extends AbstractTexturedObject {

	//------------------------------------- CLASS ATTRIBUTES
	
	public static final float h							=	0.0f;

	private static final float HALF_SIZE				=	30.0f;
	private static final float TEXTURE_REPEAT	=	6.0f;
	
	//------------------------------------- CONSTRUCTOR
	
	public BackgroundPolygon (String	resource)
	{
		super(resource);
		init ();
	}
	
	//------------------------------------- METHODS
	
	@Override
	protected float[] getTextureCoords ()
	{
		// Per-vertex UVs in the same order as getVertices. h doubles as the 0 coordinate, so
		// vertex 0 gets (6, 6) and vertex 2 gets (0, 0).
		return	new float[]	{
				TEXTURE_REPEAT,	TEXTURE_REPEAT,
				h,						TEXTURE_REPEAT,
				h,						h,
				TEXTURE_REPEAT,	h,
		};
	}
	
	protected	byte[]	getIndices	()
	{
		final	byte[]	indices	=	new	byte[6];
		
		// Index 1 keeps its default 0, so the two triangles are (3, 0, 1) and (3, 1, 2), sharing
		// the diagonal from 3 to 1.
		indices[0]	=	(byte) 3;

		indices[2]	=	(byte) 1;
		indices[3]	=	(byte) 3;
		indices[4]	=	(byte) 1;
		indices[5]	=	(byte)	2;
		
		return	indices;
	}
	
	@Override
	protected float[] getVertices ()
	{
		return	new float[]	{
				-HALF_SIZE,	-HALF_SIZE,	h,
				HALF_SIZE,	-HALF_SIZE,	h,
				HALF_SIZE,	HALF_SIZE,	h,
				-HALF_SIZE,	HALF_SIZE,	h,
		};
	}

}
