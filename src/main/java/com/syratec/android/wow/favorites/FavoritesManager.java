/*
 * Keeps one region's favorites in memory and stores them as a Java-serialized file per region,
 * inside a hidden directory at the external storage root. Callers get the shared instance and call
 * loadRegion to fill the current favorites. When nothing usable is read, loadRegion substitutes an
 * empty set. Callers then call saveRegion after making changes. refresh re-fetches one profile
 * over the network and writes nothing to disk.
 */
package com.syratec.android.wow.favorites;

import android.content.Context;
import android.os.Environment;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Wow;
import com.syratec.common.leech.LeechService;
import com.syratec.common.leech.NoCache;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.metier.CharacterProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class FavoritesManager {

	private static final String FILENAME = "favorites_region_%s";
	/**
	 * Computed from the first Context that is passed in, then reused for every region.
	 */
	private static File cacheDir = null;

	private static FavoritesManager instance = null;
	private Favorites currentRegionFavorites;

	private FavoritesManager() {
	}

	public final static FavoritesManager getInstance() {
		if (instance == null) {
			instance = new FavoritesManager();
		}
		return instance;
	}

	private File getSaveFile(Context context, int region) {
		// Region 3 maps to the file "favorites_region_3".
		return new File(getCacheDir(context), String.format(FILENAME,
				region));
	}

	private static File getCacheDir(Context context) {
		if (cacheDir != null)
			return cacheDir;
		else {
			final File rootDir = Environment.getExternalStorageDirectory();
			// Replacing ".full" with "." turns a package "a.b.full" into "a.b.", so the directory
			// becomes ".a.b."; a package without ".full" keeps its name.
			String packageName = context.getPackageName().replace(".full", ".");
			cacheDir = new File(rootDir, "." + packageName);
			return cacheDir;
		}
	}

	/**
	 * Renvoie les favoris de la région courante
	 */
	public Favorites getCurrentFavorites() {
		// Null until loadRegion has run.
		return currentRegionFavorites;
	}

	/**
	 * Charge le fichier de cette région
	 */
	public synchronized void loadRegion(Context context, int region) {
		final File saved = getSaveFile(context, region);
		FileInputStream f = null;
		try {
			f = new FileInputStream(saved);
			currentRegionFavorites = (Favorites) LeechService.readObject(f);
			if (currentRegionFavorites == null
					|| currentRegionFavorites.getProfiles() == null) {
				currentRegionFavorites = new Favorites();
				// A null object, or one with no profile list, is replaced by an empty set that is
				// written back at once.
				saveRegion(context, region);
			}
		} catch (Exception e) {
			// Erreur
			CLog.e(e);
			currentRegionFavorites = new Favorites();
			// An existing but unreadable file is left as it is; only a missing file gets an empty
			// set written.
			if (!saved.exists()) {
				saveRegion(context, region);
			}
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Sauvegarde le fichier de cette région
	 */
	public synchronized void saveRegion(Context context, int region) {
		final File saved = getSaveFile(context, region);
		// If the directory cannot be created, the storage error is shown and nothing is written.
		if (!saved.getParentFile().exists() && !saved.getParentFile().mkdirs()) {
			Wow.showSdcardError(context);
		} else {
			ObjectOutputStream oos;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saved);
				oos = new ObjectOutputStream(fos);
			} catch (FileNotFoundException e) {
				CLog.e(e);
				return;
			} catch (IOException e) {
				CLog.e(e);
				try {
					// The file stream is open here, so it is closed before returning.
					fos.close();
				} catch (IOException e2) {
					CLog.e(e2);
				}
				return;
			}
			try {
				oos.writeObject(currentRegionFavorites);
				oos.flush();
			} catch (IOException e) {
				CLog.e(e);
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						CLog.e(e);
					}
				}
			}
		}
	}

	/**
	 * Recharge le profile
	 */
	public void refresh(Favorites.Profile profile) {
		CharacterProfileDirect leech = new CharacterProfileDirect(
				new NoCache(), profile.getBaseUrl() + profile.getUrl());
		try {
			final CharacterProfile updProfile = leech.call();
			// On any failure the profile stays unchanged; the update lives only in memory until
			// saveRegion runs.
			profile.updateFrom(updProfile);
		} catch (Exception e) {
			// L'update k'a foiré
		}
	}

}
