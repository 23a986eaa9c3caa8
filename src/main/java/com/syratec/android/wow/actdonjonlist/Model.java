/*
 * Observable holder for a Donjon list: setDonjonList stores the list, then notifies observers with
 * that same list.
 */
package com.syratec.android.wow.actdonjonlist;

import com.syratec.wow.metier.Donjon;

import java.util.List;
import java.util.Observable;

public class Model extends Observable {
	private List<Donjon> donjons;

	public List<Donjon> getInfos() {
		return donjons;
	}

	public void setDonjonList(List<Donjon> donjons) {
		this.donjons = donjons;
		setChanged();
		notifyObservers(donjons);
	}
}
