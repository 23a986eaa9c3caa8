/*
 * Holds the state of one displayed profile and notifies its observers after each change. The
 * notification argument names what changed: METIER_ICONS, PORTRAIT_ICONS, OPEN_ERROR_DIALOG, the
 * item or talent that got an icon, or nothing when observers should refresh everything.
 */
package com.syratec.android.wow.actprofile;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ProfileModel extends Observable {

	public static final String METIER_ICONS = "met_icons";
	public static final String PORTRAIT_ICONS = "por_icons";
	public static final String OPEN_ERROR_DIALOG = "omkjh";

	private CharacterProfile profile;
	private Bitmap portrait;
	private Bitmap[] metierIcons = new Bitmap[2];
	private Calendar updateDate;
	/**
	 * Item images keyed by slot number; putting an existing slot replaces its image.
	 */
	private Map<Integer, Bitmap> item = new HashMap<Integer, Bitmap>();
	private String fullImageUrl; // full size portrait

	public CharacterProfile getProfile() {
		return profile;
	}

	public void setProfile(CharacterProfile profile) {
		this.profile = profile;
		setChanged();
		notifyObservers();
	}

	public Bitmap getPortrait() {
		return portrait;
	}

	/**
	 * The profile must already be set, since the portrait is also written into it before observers
	 * are notified.
	 */
	public void setPortrait(Bitmap portrait, String fullImageUrl) {
		profile.setPortrait(portrait);
		this.portrait = portrait;
		this.fullImageUrl = fullImageUrl;
		setChanged();
		notifyObservers(PORTRAIT_ICONS);
	}

	public Bitmap getItem(int slot) {
		return item.get(slot);
	}

	public void putItem(int slot, Bitmap image) {
		item.put(slot, image);
		setChanged();
		notifyObservers();
	}

	public void setMetierIcon(Bitmap icon1, Bitmap icon2) {
		metierIcons[0] = icon1;
		metierIcons[1] = icon2;
		setChanged();
		notifyObservers(METIER_ICONS);
	}

	public Bitmap[] getMetierIcons() {
		return metierIcons;
	}

	public String getFullImageUrl() {
		return fullImageUrl;
	}

	/**
	 * The item itself is the notification argument, so observers can redraw just that slot.
	 */
	public void setItemIcon(Item item, Bitmap icon) {
		item.setIcon(icon);
		setChanged();
		notifyObservers(item);
	}

	public void setTalentIcon(CharacterProfile.Talent talent, Bitmap icon) {
		talent.setIcon(icon);
		setChanged();
		notifyObservers(talent);
	}

	/**
	 * The argument is not used; observers only learn that an error occurred.
	 */
	public void showError(Object object) {
		setChanged();
		notifyObservers(OPEN_ERROR_DIALOG);
	}

	/**
	 * The flag is not stored; it only triggers a full refresh, which rereads the favorite state
	 * from the profile.
	 */
	public void setFavorite(boolean favorite) {
		setChanged();
		notifyObservers();
	}

	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
		setChanged();
		notifyObservers();
	}

	public Calendar getUpdateDate() {
		return updateDate;
	}

}
