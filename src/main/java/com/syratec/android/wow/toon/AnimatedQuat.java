/*
 * Holds one keyframed quaternion track in fixed-point form: read loads it from a ByteBuffer and
 * getValue samples it. Linear tracks blend the two keys around the requested time into dest, type
 * 0 steps to the earlier key, and type 2 returns the stored out value without blending.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FP;

import java.nio.ByteBuffer;

import javax.vecmath.Quat4i;

class AnimatedQuat {

	//------------------------------------ ATTRIBUTES
	boolean used;
	
	Quat4i zero;
	int type; // 0: none, 1: linear, 2: hermite
	int[] times;
	Quat4i[] data;
	Quat4i[] dataOut;
	Quat4i[] dataIn;
	
	//------------------------------------ CONSTRUCTOR
	
	AnimatedQuat ()
	{
		this.zero		=	new Quat4i(0, 0, 0, 0);
		this.type		=	0;
		this.times		=	null;
		this.data		=	null;
		this.dataOut	=	null;
		this.dataIn		=	null;
		
	}
	
	//------------------------------------ METHODS
	Quat4i getValue	(int time, Quat4i dest)
	{
		// With type 0 and at most one key the track is constant; an empty track returns the shared
		// zero field itself, not a copy.
		if(type == 0 && data.length <= 1) {
			return data.length == 0 ? zero : data[0];
		}//if
		
		if(times.length > 1) {
			int pos = 0;
			// If time lies outside every [times[i], times[i+1]) span, pos stays 0, so times before
			// the first key or at or after the last one use the first segment.
			for(int i = 0; i < times.length - 1; i++) {
				if(time >= times[i] && time < times[i+1]) {
					pos = i;
					break;
				}//if
			}//for i
			
			int t1 = times[pos];
			int t2 = times[pos + 1];
			long r = 0;
			// r is the fixed-point fraction of the segment covered. Example: keys at 100 and 200
			// with time 150 give 50/100, a half. Equal key times leave r at 0.
			if(t2 - t1 != 0) {
				r = FP.intToFP(time - t1);
				r = (long) FP.Div(r, (long) FP.intToFP(t2 - t1));
			}//if
			
			if(type == 1)
			{
				dest.interpolate(data[pos], data[pos + 1], r);
				return dest;
			}//if
			
			if(type == 0) {
				return data[pos];
				
			}//if
			
			return dataOut[pos];
			
		} else if(times.length > 0) {
			return type == 2 ? dataOut[0] : data[0];
		} else if((type == 2 ? dataOut : data).length > 0) {
			return type == 2 ? dataOut[0] : data[0];
		} else {
			return zero;
		}//else
	}
	
	void read (ByteBuffer bb)
	{
		// Layout, in the buffer's byte order: a used flag byte, an int key count and that many int
		// times, an int type, an int value count, then four floats per value, or eight (in, then
		// out) for type 2. Each float is converted to fixed point.
		this.used				=	bb.get()!= 0;
		
		final int times_length	=	bb.getInt();
		this.times				=	new int[times_length];
		
		int i;
		for	(i	=	0; i< times_length; i++)
		{
			this.times[i]	=	bb.getInt();
		}
		
		this.type				=	bb.getInt();
		
		if	(this.type == 2)
		{
			// The type 2 values are still read below, so the buffer position stays aligned for
			// whatever is read next.
			CLog.e("AnimatedQuat::read : unhandled rot hermite");
		}
		
		final int data_length	=	bb.getInt();
		
		if	(this.type == 2)
		{
			this.dataIn		=	new Quat4i[data_length];
			this.dataOut	=	new Quat4i[data_length];

			for	(i	=	0; i	<	data_length; i++)
			{
				this.dataIn[i]	=	new Quat4i (
													FP.doubleToFP ((double)	bb.getFloat()),
													FP.doubleToFP ((double)	bb.getFloat()),
													FP.doubleToFP ((double)	bb.getFloat()),
													FP.doubleToFP ((double)	bb.getFloat()));
				this.dataOut[i]	=	new Quat4i (
										FP.doubleToFP ((double)	bb.getFloat()),
										FP.doubleToFP ((double)	bb.getFloat()),
										FP.doubleToFP ((double)	bb.getFloat()),
										FP.doubleToFP ((double)	bb.getFloat()));
			}
			
		} else {
			
			this.data	=	new Quat4i[data_length];
			
			for	(i	=	0;	i	<	data_length; i++)
			{
				this.data[i]		=	new Quat4i (
						FP.doubleToFP	((double)	bb.getFloat()),
						FP.doubleToFP	((double)	bb.getFloat()),
						FP.doubleToFP	((double)	bb.getFloat()),
						FP.doubleToFP	((double)	bb.getFloat()));
			}
		}
	}
}
