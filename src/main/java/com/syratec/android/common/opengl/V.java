/*
 * Mutable 3D float vector; add and mul return a new V and leave their operands unchanged.
 */
package com.syratec.android.common.opengl;

/**
 * Vecteur 3D en flottants.
 */
public class V {
	public float x;
	public float y;
	public float z;

	public V(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static V add(V a, V b) {
		return new V(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/**
	 * c.a + s.b
	 */
	public static V mul(float c, V a, float s, V b) {
		// For example, mul(2, (1,0,0), 3, (0,1,0)) gives (2,3,0).
		return new V(c * a.x + s * b.x, c * a.y + s * b.y, c * a.z + s * b.z);
	}
}
