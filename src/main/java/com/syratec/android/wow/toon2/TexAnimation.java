/*
 * Groups the translation, rotation and scale tracks of one texture animation; load reads them from
 * the stream in that fixed order.
 */
package com.syratec.android.wow.toon2;

import java.io.DataInput;
import java.io.IOException;

public class TexAnimation {
	private AnimatedVec3D trans;
	private AnimatedQuat rot;
	private AnimatedVec3D scale;
	
	TexAnimation() {
		// setScale returns its argument, so this one statement clears both scale and translation.
		setTrans(setScale(null));
		setRot(null);
	}
	
	void load(DataInput buf) throws IOException
	{
		// New track objects are made on every load, so a reused instance keeps nothing from an
		// earlier read.
		setTrans(new AnimatedVec3D());
		setRot(new AnimatedQuat());
		setScale(new AnimatedVec3D());

		getTrans().load(buf);
		getRot().load(buf);
		getScale().load(buf);		
	}

	public void setTrans(AnimatedVec3D trans) {
		this.trans = trans;
	}

	public AnimatedVec3D getTrans() {
		return trans;
	}

	public void setRot(AnimatedQuat rot) {
		this.rot = rot;
	}

	public AnimatedQuat getRot() {
		return rot;
	}

	public AnimatedVec3D setScale(AnimatedVec3D scale) {
		this.scale = scale;
		return scale;
	}

	public AnimatedVec3D getScale() {
		return scale;
	}	
}
