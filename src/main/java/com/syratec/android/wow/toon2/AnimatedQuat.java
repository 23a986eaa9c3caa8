/*
 * Holds one keyframed rotation track. load fills a used flag, key times, an interpolation type and
 * fixed-point quaternion keys from a stream. getValue finds the key segment that holds a time and
 * either blends its two ends into the caller's quaternion or returns a stored key.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;

import javax.vecmath.Quat4i;

/**
 * Manage animated quaternion data.
 */
public class AnimatedQuat {
	public static final int TYPE_NO_INTERPOLATION = 0;
	public static final int TYPE_SIMPLE_INTERPOLATION = 1;
	public static final int TYPE_HERMITE_INTERPOLATION = 2;

	static Quat4i zero = new Quat4i(0L, 0L, 0L, 0L);

	byte type = TYPE_NO_INTERPOLATION;

	public boolean used;
	public int[] times = null;
	Quat4i[] data = null;

	AnimatedQuat() {
	}

	/**
	 * The result is val only when blending happens; otherwise it is a stored key or the shared
	 * zero, so writing to it changes shared data. Expects at least as many keys as times.
	 */
	public Quat4i getValue(long time, Quat4i val) {
		if ((type != TYPE_NO_INTERPOLATION) || (data.length > 1)) {
			if (times.length > 1) {
				int idx = 0;
				for (int i = 0; i < times.length - 1; i++) {
					// A time in no interval leaves idx at 0, so with times {0,10,20} and time 25
					// the first segment is still used.
					if (time >= times[i] && time < times[i + 1]) {
						idx = i;
						break;
					}
				}

				if (type == TYPE_SIMPLE_INTERPOLATION) {
					int t1 = times[idx];
					int t2 = times[idx + 1];
					if (t2 == t1) {
						val = data[idx];
					} else {
						// The segment fraction is scaled by 65536: t1=100, t2=200 and time=150
						// give r=32768, which is halfway.
						long r = ((time - t1) << 16) / (t2 - t1);
						val.interpolate(data[idx], data[idx + 1], r);
					}
				} else {
					val = data[idx];
				}
			} else if (times.length == 1) {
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
		used = buf.readByte() != 0;

		int count = buf.readInt();
		if (count < 0) {
			throw new IOException("Invalid time count: " + count);
		}
		times = new int[count];
		for (int i = 0; i < times.length; i++) {
			times[i] = buf.readInt();
		}

		type = (byte) buf.readInt();
		// Hermite keys are still read below as plain quaternions, but the track is marked unused.
		if (type == TYPE_HERMITE_INTERPOLATION) {
			CLog.e("AnimatedQuat", "read : unhandled rot hermite");
			used = false;
		}

		count = buf.readInt();
		if (count < 0) {
			throw new IOException("Invalid data count: " + count);
		}
		data = new Quat4i[count];
		for (int i = 0; i < data.length; i++) {
			int x = FP.doubleToFP(buf.readFloat());
			int y = FP.doubleToFP(buf.readFloat());
			int z = FP.doubleToFP(buf.readFloat());
			int w = FP.doubleToFP(buf.readFloat());
			data[i] = new Quat4i(x, y, z, w);
		}
	}
}
