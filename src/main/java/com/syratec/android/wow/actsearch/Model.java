package com.syratec.android.wow.actsearch;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterSearch;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Observer arguments: this model after a new result, an Integer row position after a portrait
 * arrives, or the LOADING_EVENT or ERROR string.
 */
public class Model extends Observable implements ListAdapter.IPortraitProvider {
	/**
	 * toutes les informations sur la recherche en cours
	 */
	private CharacterSearch searchResult;

	/**
	 * associe un portrait à chaque resultat (affichage quand 36px est image
	 * binaire compressé)
	 */
	private Map<CharacterSearch.Character, Bitmap> altPortrait = new HashMap<CharacterSearch.Character, Bitmap>();

	/**
	 * associe un portrait à chaque resultat (affichage quand l'info mais icone
	 * temporaire)
	 */
	private Map<CharacterSearch.Character, Bitmap> fullPortrait = new HashMap<CharacterSearch.Character, Bitmap>();

	private boolean networkError = false;
	private String searchQuery;
	private boolean loading = false;
	private boolean backgroundLoading = false;

	/**
	 * @return toutes les informations en résultat de la requete
	 */
	public CharacterSearch getSearchResult() {
		return searchResult;
	}

	/**
	 * positionne le résultat de la requete, équivalente à transaction commit
	 * (déclenche notify)
	 * 
	 * @param r
	 */
	public void setSearchResult(CharacterSearch r) {
		this.searchResult = r;
		setChanged();
		notifyObservers(this);
	}

	/**
	 * @param c
	 * @return si disponible le portrait par défaut du personnage
	 */
	private Bitmap getAlt(CharacterSearch.Character c) {
		return altPortrait.get(c);
	}

	/**
	 * @param c
	 * @param b
	 *            portrait par défaut
	 */
	public void putAlt(int pos, CharacterSearch.Character c, Bitmap b) {
		// A full portrait always wins: a default portrait arriving after it is dropped and sends
		// no notification.
		if (!hasPortrait(c)) {
			altPortrait.put(c, b);
			setChanged();
			notifyObservers(pos);
		}
	}

	public boolean hasPortrait(CharacterSearch.Character c) {
		return getPortrait(c) != null;
	}

	/**
	 * @param c
	 * @return si disponible le portrait du personnage
	 */
	private Bitmap getPortrait(CharacterSearch.Character c) {
		return fullPortrait.get(c);
	}

	/**
	 * Stored unconditionally; a default portrait for the same result stays in its map but is no
	 * longer returned.
	 */
	public void putPortrait(int pos, CharacterSearch.Character c, Bitmap b) {
		fullPortrait.put(c, b);
		setChanged();
		notifyObservers(pos);
	}

	@Override
	public Bitmap getPortraitOrAlt(CharacterSearch.Character c) {
		Bitmap b = getPortrait(c);
		if (b == null)
			b = getAlt(c);
		return b;
	}

	/**
	 * notification d'evenement pour prévenir que la recherche est termnée ok ou
	 * erreur
	 */
	public final static String LOADING_EVENT = "loading";
	public final static String ERROR = "error";

	/**
	 * Each loading method sets both flags, so at most one of loading and backgroundLoading is
	 * true.
	 */
	public void setLoadingStarted() {
		this.loading = true;
		backgroundLoading = false;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	public void setLoadingBackground() {
		this.loading = false;
		backgroundLoading = true;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	/**
	 * message d'erreur à afficher
	 */
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Does not notify; setDisplayError sets the message and sends ERROR.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setLoadingDone() {
		this.loading = false;
		backgroundLoading = false;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isBackgroundLoading() {
		return backgroundLoading;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String query) {
		this.searchQuery = query;
	}

	/**
	 * This class never resets networkError; once set it stays true.
	 */
	public void setSearchNetworkError() {
		networkError = true;
		setChanged();
		notifyObservers(ERROR);
	}

	public boolean isNetworkError() {
		return networkError;
	}

	/**
	 * problème du serveur
	 */
	public void setSearchError() {
		// ERROR with a null message marks a server problem; setDisplayError sends the same event
		// with text.
		errorMessage = null;
		setChanged();
		notifyObservers(ERROR);
	}

	/**
	 * notifie la vue d'un message d'erreur à afficher
	 */
	public void setDisplayError(String error) {
		errorMessage = error;
		setChanged();
		notifyObservers(ERROR);
	}
}
