package com.syratec.android.wow.toon2;

/**
 * Une animation : pistes de translation, rotation et échelle, une par os.
 */
public class Animation {
	AnimatedVec3D[] trans;
	AnimatedQuat[] rot;
	AnimatedVec3D[] scale;
}
