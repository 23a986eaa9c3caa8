/*
 * Holds the state of a character search (query, result, loading flags, error info and
 * per-character portrait bitmaps) and broadcasts changes through java.util.Observable. Each
 * notifying setter calls setChanged first, because Observable drops notifications otherwise. The
 * argument tells observers what changed: the model itself for a new result, an Integer row for a
 * portrait, LOADING_EVENT for loading changes and ERROR for errors. Portrait lookups try the full
 * bitmap first, then the alternative one.
 */
package com.syratec.android.wow.actsearch;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterSearch;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class SearchModel extends Observable implements ListAdapter.IPortraitProvider {
	public static final String LOADING_EVENT = "loading";
	public static final String ERROR = "error";
	private CharacterSearch searchResult;
	private String searchQuery;
	private String errorMessage;
	/**
	 * Fallback bitmaps, read only when no full portrait is stored for the same character.
	 */
	private Map<CharacterSearch.Character, Bitmap> altPortrait = new HashMap<CharacterSearch.Character, Bitmap>();
	private Map<CharacterSearch.Character, Bitmap> fullPortrait = new HashMap<CharacterSearch.Character, Bitmap>();
	private boolean networkError = false;
	private boolean loading = false;
	private boolean backgroundLoading = false;
	
	public CharacterSearch getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(CharacterSearch searchResult) {
		this.searchResult = searchResult;
		setChanged();
		notifyObservers(this);
	}

	private Bitmap getAlt(CharacterSearch.Character character) {
		return altPortrait.get(character);
	}

	public void putAlt(int row, CharacterSearch.Character character, Bitmap bitmap) {
		// Once a full portrait exists, an alternative bitmap is ignored and no notification is
		// sent, so a late fallback never replaces a better image.
		if ( !hasPortrait(character) ) {
			altPortrait.put(character, bitmap);
			setChanged();
			// Passing the row lets an observer refresh a single list cell instead of the whole
			// list.
			notifyObservers(row);
		}
	}

	public boolean hasPortrait(CharacterSearch.Character character) {
		return getPortrait(character) != null;
	}

	private Bitmap getPortrait(CharacterSearch.Character character) {
		return fullPortrait.get(character);
	}

	public void putPortrait(int row, CharacterSearch.Character character, Bitmap bitmap) {
		fullPortrait.put(character, bitmap);
		setChanged();
		notifyObservers(row);
	}
	
	@Override
	public Bitmap getPortraitOrAlt(CharacterSearch.Character character) {
		Bitmap ret = getPortrait(character);
		if ( ret == null ) {
			ret = getAlt(character);
		}
		return ret;
	}
	
	/**
	 * The foreground and background flags are set so that at most one is true. setLoadingDone
	 * clears both.
	 */
	public void setLoadingStarted() {
		loading = true;
		backgroundLoading = false;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	public void setLoadingBackground() {
		loading = false;
		backgroundLoading = true;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Unlike setDisplayError, this stores the message without notifying observers.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setLoadingDone() {
		loading = false;
		backgroundLoading = false;
		setChanged();
		notifyObservers(LOADING_EVENT);
	}

	/**
	 * @return the loading
	 */
	public boolean isLoading() {
		return loading;
	}

	public boolean isBackgroundLoading() {
		return backgroundLoading;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String charSearch) {
		this.searchQuery = charSearch;
	}

	public void setSearchNetworkError() {
		networkError = true;
		setChanged();
		notifyObservers(ERROR);
	}
	public boolean isNetworkError() {
		return networkError;
	}

	/**
	 * Clears both the message and the network flag, so an observer handling ERROR sees a generic
	 * error.
	 */
	public void setSearchError() {
		errorMessage = null;
		networkError = false;
		setChanged();
		notifyObservers(ERROR);
	}

	public void setDisplayError(String errorMessage) {
		this.errorMessage = errorMessage;
		setChanged();
		notifyObservers(ERROR);
	}
}
