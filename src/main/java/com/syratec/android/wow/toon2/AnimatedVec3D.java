/*
 * Holds one keyframed translation or scale track in fixed point. load reads the stream record, and
 * getValue finds the segment that holds a time and either blends its two keys linearly into the
 * caller's point or returns one stored key. Key lookup mirrors the rotation track, but times are
 * kept as longs.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;

import javax.vecmath.Point3FP;

/**
 * Manage animated vector data (either for translation or scaling).
 */
public class AnimatedVec3D {

	public static final int TYPE_NO_INTERPOLATION = 0;
	public static final int TYPE_SIMPLE_INTERPOLATION = 1;
	public static final int TYPE_HERMITE_INTERPOLATION = 2;

	static Point3FP zero = new Point3FP();
	long[] times;
	byte type = TYPE_NO_INTERPOLATION;

	public boolean used;

	Point3FP[] data;

	AnimatedVec3D() {
		setTimes(null);
		data = null;
	}

	/**
     Get the vector value based on the passed value and type, interpolation etc.
     */

	public Point3FP getValue(long time, Point3FP val) {
		// Any type other than none, or more than one key, goes through the time lookup; otherwise
		// the first key or the shared zero is returned. A returned object other than val is shared
		// and must not be changed.
		if ((type != TYPE_NO_INTERPOLATION) || (data.length > 1)) {

			if (getTimes().length > 1) {
				int idx = 0;
				for (int i = 0; i < getTimes().length - 1; i++) {
					if (time >= getTimes()[i] && time < getTimes()[i + 1]) {
						idx = i;
						break;
					}
				}

				long t1 = getTimes()[idx];
				long t2 = getTimes()[idx + 1];
				if (type == TYPE_SIMPLE_INTERPOLATION) {
					// Two equal times would divide by zero, so the earlier key is returned as a
					// step.
					if ((t2 - t1) != 0) {
						long r = ((time - t1) << 16) / (t2 - t1);
						val.interpolateFp(data[idx], data[idx + 1], r);
					} else {
						val = data[idx];
					}
				} else {
					val = data[idx];
				}
			} else if (getTimes().length > 0) {
				val = data[0];
			} else if (data.length > 0) {
				val = data[0];
			} else {
				val = zero;
			}
		} else if (data.length == 0) {
			val = zero;
		} else {
			val = data[0];
		}
		return val;
	}

	void load(DataInput buf) throws IOException {
		setUsed(buf.readByte() != 0);

		int count = buf.readInt();
		if (count < 0) {
			throw new IOException("Invalid time count: " + count);
		}
		setTimes(new long[count]);
		for (int i = 0; i < getTimes().length; i++) {
			getTimes()[i] = buf.readInt();
		}

		// The record order is: used byte, time count, int times, type int, key count, then the
		// keys.
		type = (byte) buf.readInt();

		count = buf.readInt();
		if (count < 0) {
			throw new IOException("Invalid data count: " + count);
		}
		if (type == TYPE_HERMITE_INTERPOLATION) {
			CLog.e("AnimatedVec3D", "read : unhandled rot hermite");

			// skip and set unused
			used = false;
			// Hermite keys take six floats each and are skipped to keep the stream aligned; data
			// keeps its previous value, which is null after construction.
			for (int i = 0; i < count * 6; i++) {
				buf.readFloat();
			}
		} else {
			data = new Point3FP[count];
			for (int i = 0; i < data.length; i++) {
				data[i] = new Point3FP(FP.doubleToFP(buf.readFloat()), FP.doubleToFP(buf.readFloat()), FP
						.doubleToFP(buf.readFloat()));
			}
		}
	}

	public void setTimes(long[] times) {
		this.times = times;
	}

	public long[] getTimes() {
		return times;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
