package com.syratec.android.wow.actitem;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Observable;

public class Model extends Observable {
	/**
	 * notification de mise à jour de iamge
	 */
	public final static String ICON = "icon";
	/**
	 * notification affichage dialog oublie
	 */
	public final static String OPEN_ERROR_DIALOG = "oed";
	private Item item;
	private int ilvl;
	private String description;
	private CharacterProfile owner;

	public Item getItem() {
		return item;
	}

	/**
	 * Notifies with no argument, so observers re-read the whole item.
	 */
	public void setItem(Item i) {
		item = i;
		setChanged();
		notifyObservers();
	}

	/**
	 * Needs setItem to have run first, since the icon is stored on the item itself.
	 */
	public void setImage(Bitmap b) {
		item.setIcon(b);
		setChanged();
		notifyObservers(ICON);
	}

	/**
	 * le controleur souhaite ouvrir le DialogAlerte
	 */
	public void showError(Object ex) {
		setChanged();
		notifyObservers(OPEN_ERROR_DIALOG);
	}

	/**
	 * à definir par Controller et utilisé par view
	 * 
	 * @param ok
	 */
	public void setFavorite(boolean ok) {
		setChanged();
		notifyObservers();
	}

	/**
	 * description de l'objet affiché
	 * 
	 * @param value
	 */
	public void setDescription(String value) {
		// Stored without notifying; like the profile and ilvl, the view sees it only on a later
		// notification.
		description = value;
	}

	/**
	 * @return description de l'objet
	 */
	public String getDescription() {
		return description;
	}

	public CharacterProfile getProfile() {
		return owner;
	}

	public void setProfile(CharacterProfile profile) {
		owner = profile;
	}

	public int getIlvl() {
		return ilvl;
	}

	public void setIlvl(int ilvl) {
		this.ilvl = ilvl;
	}
}
