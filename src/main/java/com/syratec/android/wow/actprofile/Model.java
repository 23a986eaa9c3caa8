package com.syratec.android.wow.actprofile;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * représente l'ensemble des données nécessaires à l'affichage
 * 
 * 
 */
public class Model extends Observable {
	/**
	 * infos du personnage
	 */
	private CharacterProfile profile;
	/**
	 * image du portrait (sans bordure)
	 */
	private Bitmap portrait;
	/**
	 * icone des deux metier
	 */
	private Bitmap[] metierIcons = new Bitmap[2];
	/**
	 * icones des objets portés
	 */
	private Map<Integer, Bitmap> item = new HashMap<Integer, Bitmap>();
	/**
	 * url de l'image composé du portrait sans bordure
	 */
	private String fullImageUrl;

	/**
	 * notification affichage dialoare oubliè
	 */
	public final static String OPEN_ERROR_DIALOG = "omkjh";
	/**
	 * notification que les icones du metier sont arrivées
	 */
	public final static String METIER_ICONS = "met_icons";
	/**
	 * notification que l'image du portrait à été chargée
	 */
	public final static String PORTRAIT_ICONS = "por_icons";
	/**
	 * date du cache si en cache
	 */
	private Calendar updateDate;

	/**
	 * @return les informations de profil
	 */
	public CharacterProfile getProfile() {
		return profile;
	}

	/**
	 * positionne tes infos du profil
	 * 
	 * @param p
	 */
	public void setProfile(CharacterProfile p) {
		this.profile = p;
		setChanged();
		notifyObservers();
	}

	/**
	 * @return le portrait sans bordure
	 */
	public Bitmap getPortrait() {
		return portrait;
	}

	/**
	 * positionnne le portrait sans bordure
	 * 
	 * @param portrait
	 */
	public void setPortrait(Bitmap portrait, String full) {
		// Needs setProfile to have run first; the portrait is kept on the profile as well as here.
		profile.setPortrait(portrait);
		this.portrait = portrait;
		this.fullImageUrl = full;
		setChanged();
		notifyObservers(PORTRAIT_ICONS);
	}

	public Bitmap getItem(int slot) {
		return item.get(slot);
	}

	/**
	 * Keyed by slot; putting the same slot again replaces the earlier icon. Notifies with no
	 * argument.
	 */
	public void putItem(int slot, Bitmap icon) {
		item.put(slot, icon);
		setChanged();
		notifyObservers();
	}

	/**
	 * icones des deux metiers
	 * 
	 * @param icon1
	 * @param icon2
	 */
	public void setMetierIcon(Bitmap icon1, Bitmap icon2) {
		// Both slots are always overwritten, so a null argument clears that icon.
		this.metierIcons[0] = icon1;
		this.metierIcons[1] = icon2;
		setChanged();
		notifyObservers(METIER_ICONS);
	}

	/**
	 * @return icones des metiers
	 */
	public Bitmap[] getMetierIcons() {
		// Returns the internal array; writes by the caller change the model without notifying.
		return metierIcons;
	}

	/**
	 * @return url de la version avec bordure
	 */
	public String getFullImageUrl() {
		return fullImageUrl;
	}

	/**
	 * le controlleur souhaite afficher le dialog Alerte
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
	 * notifie le changement d'état d'un objet pour conserver ilvl et recalculer
	 * si necessaire
	 * 
	 * @param i
	 */
	public void setItemIcon(Item i, Bitmap b) {
		// The icon is stored on the item itself and the Item is sent as the argument, so observers
		// can update only that entry.
		i.setIcon(b);
		setChanged();
		notifyObservers(i);
	}

	/**
	 * notifie l'arrivée de l'icone d'un talent
	 * 
	 * @param t
	 */
	public void setTalentIcon(CharacterProfile.Talent t, Bitmap b) {
		// Same pattern as setItemIcon, with the Talent as the argument.
		t.setIcon(b);
		setChanged();
		notifyObservers(t);
	}

	/**
	 * Notifies with no argument, like setProfile, so the view re-reads everything.
	 */
	public void setUpdateDate(Calendar when) {
		this.updateDate = when;
		setChanged();
		notifyObservers();
	}

	public Calendar getUpdateDate() {
		return updateDate;
	}
}
