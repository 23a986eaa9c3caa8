/*
 * Observable holder for the boss list screen: setInfos keeps the list and pushes it to observers,
 * while setDonjonIcon pushes the icon without keeping it.
 */
package com.syratec.android.wow.actbosslist;

import android.graphics.Bitmap;

import com.syratec.wow.metier.Boss;

import java.util.List;
import java.util.Observable;

public class BossListModel extends Observable {
	private List<Boss> infos;

	public List<Boss> getInfos() {
		return infos;
	}

	public void setInfos(List<Boss> infos) {
		this.infos = infos;
		// Observable ignores notifyObservers unless the changed flag is set, so both setters call
		// setChanged first.
		setChanged();
		this.notifyObservers(infos);
	}

	public void setDonjonIcon(Bitmap image) {
		setChanged();
		this.notifyObservers(image);
	}

}
