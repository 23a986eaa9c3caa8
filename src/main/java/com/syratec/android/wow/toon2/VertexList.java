/*
 * Stores vertex positions as FP fixed-point ints, three per vertex, in a native-order direct
 * buffer sized for a given vertex count. Each load call reads one x, y, z float triple and appends
 * it at an internal cursor, so load may be called at most getLength() times. extendBounds converts
 * one stored vertex back to float to grow a bounding box. saveTo and readFrom copy the whole
 * buffer out to, and back from, an int array.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.vecmath.Point3f;

public class VertexList {
	private int pointer;
	private int len;
	public IntBuffer mFVertexBuffer; 
	
	public VertexList(int l)
	{
	    // Three coordinates of 4 bytes each per vertex: 100 vertices take 1200 bytes, holding 300
	    // ints.
	    ByteBuffer vbb = ByteBuffer.allocateDirect(l * 3 * 4);
	    vbb.order(ByteOrder.nativeOrder());
	    mFVertexBuffer = vbb.asIntBuffer();
	    pointer=0;
	    len=l;
	}

	private void addPoint(int x, int y, int z) {
		// Absolute puts leave the buffer's own position untouched; pointer acts as the write
		// cursor instead.
		mFVertexBuffer.put(pointer++, x);
		mFVertexBuffer.put(pointer++, y);
		mFVertexBuffer.put(pointer++, z);			
	}

	public void load(DataInput buf) throws IOException 
	{
	    addPoint(FP.doubleToFP(buf.readFloat()), FP.doubleToFP(buf.readFloat()), FP.doubleToFP(buf.readFloat()));   		    	
	}

	public void extendBounds(int index, Point3f mBoundsMin, Point3f mBoundsMax) {
		// Vertex i starts at int 3*i; for example, index 5 reads ints 15, 16 and 17.
		int offset=index*3;
		float x=FP.toFloat(mFVertexBuffer.get(offset+0));
		float y=FP.toFloat(mFVertexBuffer.get(offset+1));
		float z=FP.toFloat(mFVertexBuffer.get(offset+2));
		
		// Components only ever move outward, so the caller must set min and max to starting values
		// before the first vertex.
		mBoundsMin.x = Math.min(x, mBoundsMin.x);
		mBoundsMin.y = Math.min(y, mBoundsMin.y);
		mBoundsMin.z = Math.min(z, mBoundsMin.z);
		mBoundsMax.x = Math.max(x, mBoundsMax.x);
		mBoundsMax.y = Math.max(y, mBoundsMax.y);
		mBoundsMax.z = Math.max(z, mBoundsMax.z);
		
	}

	public int getLength() {
		return len;
	}

	/**
	 * Rend dans un buffer le contenu des vertex
	 * @param buff
	 */
	public void saveTo(int[] buff) {
		// Reads from int 0; buff must not be longer than 3 * vertex count, or get throws
		// BufferUnderflowException.
		mFVertexBuffer.rewind();
		mFVertexBuffer.get(buff);
	}

	public void readFrom(int[] buff) {
		// Writes from vertex 0, then rewinds so the next relative read starts at 0.
		mFVertexBuffer.rewind();
		// buff must hold no more than 3 * vertex count ints, or put throws
		// BufferOverflowException.
		mFVertexBuffer.put(buff);
		mFVertexBuffer.rewind();
	}
}
