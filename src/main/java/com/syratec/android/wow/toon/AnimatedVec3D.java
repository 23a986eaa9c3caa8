/*
 * Keyframed three-component fixed-point track with the same byte layout and sampling rules as the
 * quaternion track. read fills the times and values from a ByteBuffer. getValue picks the segment
 * containing time and returns, for type 1, a linearly blended point in dest; for type 0, the
 * earlier key; for type 2, the stored out value.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FP;

import java.nio.ByteBuffer;

import javax.vecmath.Point3i;

class AnimatedVec3D {

	//------------------------------------ ATTRIBUTES
	boolean used;
	
	Point3i zero;
	int type; // 0: none, 1: linear, 2: hermite
	/**
	 * Stored as long but filled from 4-byte ints by read, so the values stay within int range.
	 */
	long[] times;
	Point3i[] data;
	Point3i[] dataOut;
	Point3i[] dataIn;
	
	//------------------------------------ CONSTRUCTOR
	
	AnimatedVec3D ()
	{
		this.zero		=	new Point3i ();
		this.type		=	0;
		this.times		=	null;
		this.data		=	null;
		this.dataOut	=	null;
		this.dataIn		=	null;
	}
	
	//------------------------------------ METHODS
	
	Point3i getValue (int time, Point3i dest)
	{
		// Returns the zero field or the single key itself, not a copy.
		if(type == 0 && data.length <= 1) {
			return data.length == 0 ? zero : data[0];
		}//if
		
		if(times.length > 1) {
			int pos = 0;
			// pos defaults to 0, so a time before the first key, or at or past the last key, is
			// sampled on the first segment.
			for(int i = 0; i < times.length - 1; i++) {
				if(time >= times[i] && time < times[i+1]) {
					pos = i;
					break;
				}//if
			}//for i
			
			long t1 = times[pos];
			long t2 = times[pos + 1];
			long r = 0;
			// Example: keys at 0 and 40 with time 10 give r equal to one quarter in fixed point; a
			// zero-length segment leaves r at 0, yielding the first key's value.
			if(t2 - t1 != 0) {
				r = FP.intToFP(time - t1);
				r = (long) FP.Div(r, (long) FP.intToFP(t2 - t1));
			}//if
			
			if(type == 1) {
				
				dest.interpolateFp(data[pos], data[pos + 1], r);
				return dest;
				
			}//if
			
			if(type == 0) {
				
				return data[pos];
				
			}//if
			
			return dataOut[pos];
			
		} else if(times.length > 0) {
			
			// With a single key time, the first value is returned whatever time is asked for.
			return type == 2 ? dataOut[0] : data[0];
			
		} else if((type == 2 ? dataOut : data).length > 0) {
			
			return type == 2 ? dataOut[0] : data[0];
			
		} else {
			
			return zero;
			
		}//else
	}
	
	void read (ByteBuffer bb)
	{
		this.used					=	bb.get () != 0;
		
		final int times_length		=	bb.getInt ();
		this.times					=	new long[times_length];
		
		int i;
		for	(i	=	0; i < times_length; i ++)
		{
			this.times[i]	=	bb.getInt ();
		}
		
		this.type		=	bb.getInt();
		// The problem is only logged; the type 2 floats are still consumed below, three for in and
		// then three for out per key, which keeps later reads aligned.
		if	(this.type == 2)
		{
			CLog.e("AnimatedVec3D::read : unhandled rot hermite");
		}
		
		final int data_length	=	bb.getInt ();
		
		if	(this.type == 2)
		{
			this.dataIn		=	new Point3i[data_length];
			this.dataOut	=	new Point3i [data_length];
			
			for	(i	=	0;	i < data_length; i++)
			{
				this.dataIn[i]	=	new Point3i
						(
								FP.doubleToFP ((double) bb.getFloat ()),
								FP.doubleToFP ((double) bb.getFloat ()),
								FP.doubleToFP ((double) bb.getFloat ())
						);
				
				this.dataOut[i]	=	new Point3i
						(
								FP.doubleToFP ((double) bb.getFloat ()),
								FP.doubleToFP ((double) bb.getFloat ()),
								FP.doubleToFP ((double) bb.getFloat ())
						);
			}
		} else {
			
			// Tracks other than type 2 store three floats per key, converted to fixed point;
			// dataIn and dataOut stay null.
			this.data	=	new Point3i[data_length];
			
			for	(i	=	0; i	<	data_length; i++)
			{
				this.data[i]	=	new Point3i	
						(
								FP.doubleToFP ((double)	bb.getFloat ()),
								FP.doubleToFP ((double)	bb.getFloat ()),
								FP.doubleToFP ((double)	bb.getFloat ())
						);
			}
		}
	}
}
