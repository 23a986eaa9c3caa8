package com.syratec.android.common.mvc;

import java.util.Observable;

/**
 * Modele qui previent ses observateurs a chaque update().
 */
public class SimpleModel extends Observable {

	public void update() {
		setChanged();
		notifyObservers();
	}
}
