/*
 * Observable holder for the loaded guild and its tabard; each setter marks it changed and passes
 * the new value to observers, which tell the two apart by type.
 */
package com.syratec.android.wow.actguild;

import android.graphics.Bitmap;

import com.syratec.wow.metier.Guild;

import java.util.Observable;

public class GuildModel extends Observable{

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

	public void setGuild(Guild guild) {
		this.guild = guild;
		setChanged();
        notifyObservers(guild);
	}

}
