package com.syratec.android.wow.actnews;

import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.NewsInfo;

import java.util.List;
import java.util.Observable;

/**
 * Observers tell events apart by argument: a List of news, or the CHANGE_FAVORITE string.
 */
public class Model extends Observable {
	private List<NewsInfo> infos;
	private CharacterProfile profile;

	public List<NewsInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<NewsInfo> infos) {
		this.infos = infos;
		setChanged();
		notifyObservers(infos);
	}

	/**
	 * pour retrouver nom du serveur et savoir si en favori
	 */
	public CharacterProfile getProfile() {
		return profile;
	}

	/**
	 * Does not notify; call updateFavorite to make the view refresh.
	 */
	public void setProfile(CharacterProfile profile) {
		this.profile = profile;
	}

	/**
	 * evenement mis à jour du mode favori (demande MAJ icon menu)
	 */
	public final static String CHANGE_FAVORITE = "fav";

	/**
	 * le controller a change l'état du profil (affiche icon pour noter favori)
	 */
	public void updateFavorite() {
		setChanged();
		notifyObservers(CHANGE_FAVORITE);
	}
}
