package com.syratec.android.common.opengl;

/**
 * Calcul en virgule fixe 16.16 : 65536 vaut 1.0.
 */
public class FP {

	public static int doubleToFP(double d) {
		return (int) (d * 65536.0);
	}

	public static float toFloat(int fp) {
		return fp / 65536.0f;
	}

	public static int intToFP(int i) {
		return i << 16;
	}

	/**
	 * a / b, tous deux en 16.16.
	 */
	public static int Div(long a, long b) {
		return (int) ((a << 16) / b);
	}
}
