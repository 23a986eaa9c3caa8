package com.syratec.android.wow.toon;

/**
 * Holds a pair of texture names, and both are null until set.
 */
class FacialHairTexture {

	//----------------------------------- ATTRIBUTES
	String lowerTexture; //lower texture name
	String upperTexture; //upper texture name
	
	//----------------------------------- CONSTRUCTOR
	public FacialHairTexture() {
		lowerTexture = null;
		upperTexture = null;
	}
	
}
