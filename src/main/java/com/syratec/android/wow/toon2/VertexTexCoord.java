/*
 * Reads per-vertex texture coordinates and turns a whole array of them into a direct float buffer
 * for drawing. readTextureCoord skips a three-float normal and keeps the (u, v) pair that follows
 * it. getTextureBuffer builds the buffer once per array and caches it in a static map. Later calls
 * with the same array return that buffer rewound, so edits to the coordinates after the first call
 * are not seen.
 */
package com.syratec.android.wow.toon2;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.vecmath.Point2f;

// Coordonnées dans les textures
public class VertexTexCoord {
	private Point2f mTexCoord;
	/**
	 * Arrays use identity equality as keys, so two arrays with equal contents get separate
	 * entries; this class never removes an entry.
	 */
	private static HashMap<VertexTexCoord[], FloatBuffer> textureBufferCache=new HashMap<VertexTexCoord[], FloatBuffer>();
	
	public VertexTexCoord() 
	{
		mTexCoord=null;
	}
	
	public void readTextureCoord(DataInput buf) throws IOException 
	{ 
		buf.readFloat(); // normal
		buf.readFloat();
		buf.readFloat();							
	
		mTexCoord = new Point2f(buf.readFloat(), buf.readFloat());
	}
	
	public static final FloatBuffer getTextureBuffer(VertexTexCoord[] mVertices)
	{
		FloatBuffer buff=textureBufferCache.get(mVertices);
		if(buff==null)
		{
			int len=mVertices.length;  
			float[] vertices=new float[len*2]; 
			
		    for (int i=0; i<mVertices.length; i++) 
		    {
		    	vertices[i*2+0]=mVertices[i].mTexCoord.x;
		   		// v is flipped to 1 - v; for example, a stored 0.25 becomes 0.75.
		   		vertices[i*2+1]=1.0f-mVertices[i].mTexCoord.y;		   		
		    }
 			
		    // Two floats per vertex, at 32/8 = 4 bytes each.
		    ByteBuffer   vbb = ByteBuffer.allocateDirect(len * 2 * (32 / 8));
		    vbb.order(ByteOrder.nativeOrder());
		    buff = vbb.asFloatBuffer();
		    buff.put(vertices);
		    buff.rewind();
	
		    textureBufferCache.put(mVertices, buff);
		}
		else
			buff.rewind();
		return buff;
	}

}
