/*
 * Observable holder for a boss list, whose setters mark it changed and then push the new value to
 * observers as the argument.
 */
package com.syratec.android.wow.actbosslist;

import android.graphics.Bitmap;

import com.syratec.wow.metier.Boss;

import java.util.List;
import java.util.Observable;

public class Model extends Observable {
	private List<Boss> infos;

	public List<Boss> getInfos() {
		return infos;
	}

	public void setInfos(List<Boss> infos) {
		this.infos = infos;
		setChanged();
		notifyObservers(infos);
	}

	/**
	 * The bitmap is not stored here; observers receive it only as the notification argument.
	 */
	public void setDonjonIcon(Bitmap image) {
		setChanged();
		notifyObservers(image);
	}
}
