package com.syratec.android.wow.toon2;

import java.io.DataInput;
import java.io.IOException;

/**
 * Une animation : pistes de translation, rotation et échelle, une par os.
 */
public class Animation {
	String name;
	boolean loop;
	/** Durée en millisecondes : le dernier temps des pistes. */
	int length;

	AnimatedVec3D[] trans;
	AnimatedQuat[] rot;
	AnimatedVec3D[] scale;

	Animation(int nAnimData) {
		trans = new AnimatedVec3D[nAnimData];
		rot = new AnimatedQuat[nAnimData];
		scale = new AnimatedVec3D[nAnimData];
	}

	void read(DataInput buf) throws IOException {
		for (int i = 0; i < trans.length; i++) {
			trans[i] = new AnimatedVec3D();
			trans[i].load(buf);
			rot[i] = new AnimatedQuat();
			rot[i].load(buf);
			scale[i] = new AnimatedVec3D();
			scale[i].load(buf);
			long[] t = trans[i].getTimes();
			length = (int) Math.max(length, t.length > 0 ? t[t.length - 1] : 0);
			length = Math.max(length, rot[i].times.length > 0 ? rot[i].times[rot[i].times.length - 1] : 0);
			t = scale[i].getTimes();
			length = (int) Math.max(length, t.length > 0 ? t[t.length - 1] : 0);
		}
	}

	/**
	 * Temps dans les pistes pour un temps écoulé depuis le début : les pistes ne bornent pas le
	 * temps, une boucle est donc ramenée dans [0, length) ; -1 quand une animation sans boucle est
	 * finie.
	 */
	int getTime(int elapsed) {
		if (length <= 0) {
			return 0;
		}
		if (loop) {
			return elapsed % length;
		}
		return elapsed < length ? elapsed : -1;
	}
}
