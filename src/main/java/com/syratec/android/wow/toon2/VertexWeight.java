/*
 * Reads one vertex's skinning data: after skipping a three-float normal, it reads four bone
 * indices, then four weights, each stored as an unsigned byte.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;

public class VertexWeight {
	public short[] bones = null;
	public int[] weights = null;
	public int influenceCount; // number of non-zero weights

	public void readWeights(DataInput buf) throws IOException 
	{
		buf.readFloat(); // normal
		buf.readFloat();
		buf.readFloat();							
		bones = new short[4];
		weights = new int[4];
				
		for (int i=0; i<4; i++)
			bones[i] = (short) (buf.readByte() & 0xFF);
			
		influenceCount = 0;
		for (int i=0; i<4; i++)
		{
			// A byte of 255 becomes 1.0 and 128 becomes about 0.502 before FP conversion;
			// influenceCount counts only the weights that are non-zero after conversion.
			weights[i] = FP.doubleToFP((short) (buf.readByte() & 0xFF)/255.0);
			if (weights[i]!=0)
				influenceCount++;
		}
	}
}
