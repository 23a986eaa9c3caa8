/*
 * Holds hair texture paths: a main one, plus lower and upper ones.
 */
package com.syratec.android.wow.toon;

class HairTexture {
	public HairTexture() {
	}

	String texture = null;
	
	String lowerTexture = null;
	String upperTexture = null;

}
