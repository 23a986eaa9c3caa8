/*
 * Holds the item shown on the item screen, together with its owner profile, description and level,
 * and notifies observers when it changes. setItem and setFavorite notify with no tag, setImage
 * with ICON, and showError with OPEN_ERROR_DIALOG. ItemActivity.updateGui reads the tag to choose
 * what to redraw. The owner, description and level setters notify no one.
 */
package com.syratec.android.wow.actitem;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Observable;

public class ItemModel extends Observable {

	private Item item;
	public static final String ICON = "icon";
	public static final String OPEN_ERROR_DIALOG = "oed";
	private CharacterProfile owner;
	private String description;
	private int ilvl;

	/**
	 * @return the item
	 */
	public Item getItem() {
		return item;
	}

	public void setItem(Item i) {
		this.item = i;
		setChanged();
		notifyObservers();
	}

	public void setImage(Bitmap bmp) {
		// The item must be set before this is called, because the bitmap is stored on it.
		item.setIcon(bmp);
		setChanged();
		notifyObservers(ItemModel.ICON);
	}

	/**
	 * Affichage de la dialog d'erreur
	 */
	public void showError(Object params) {
		setChanged();
		notifyObservers(OPEN_ERROR_DIALOG);
	}

	public void setFavorite(boolean favorite) {
		setChanged();
		notifyObservers();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CharacterProfile getProfile() {
		return owner;
	}

	public void setProfile(CharacterProfile fakeOwner) {
		this.owner = fakeOwner;
	}

	public int getIlvl() {
		return ilvl;
	}

	public void setIlvl(int ilvl) {
		this.ilvl = ilvl;
	}
}
