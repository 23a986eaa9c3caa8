/*
 * Observable holder for a guild and its tabard bitmap. Each setter stores its value and notifies
 * observers with it, so observers tell the two updates apart by the argument.
 */
package com.syratec.android.wow.actguild;

import android.graphics.Bitmap;

import com.syratec.wow.metier.Guild;

import java.util.Observable;

public class Model extends Observable {
	private Bitmap tabard;
	private Guild guild;

	public Bitmap getTabard() {
		return tabard;
	}

	public void setTabard(Bitmap tabard) {
		this.tabard = tabard;
		setChanged();
		notifyObservers(tabard);
	}

	public Guild getGuild() {
		return guild;
	}

	public void setGuild(Guild g) {
		guild = g;
		setChanged();
		notifyObservers(g);
	}
}
