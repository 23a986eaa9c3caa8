package com.syratec.android.wow.ad;

import android.content.Context;
import android.util.Log;

import com.tordetec.appsponsorsdk.PopupAd;
import com.syratec.android.common.network.CLog;

/**
 * Permet d'afficher de la publicite entre les activites
 * Si elles font appel à onResume() et à onPause(), la publicite est affichee seulement s'il s'est ecoule MIN_DISPLAY_TIME secondes
 * depuis le dernier affichage de publicite, si l'activite a demarre il y a moins de MAX_SHOW_LAG secondes,
 * et si au moins MIN_RESUME onResume() ont eu lieu depuis la derniere publicite.
 */
public class TordeTecLoader implements PopupAd.PopupAdListener {
	/**
	 * TordeTec API_KEY
	 */
	private static final String MY_API_KEY = "YOUR_TORDETEC_API_KEY";

	/**
	 * These are defaults only. Every constructor overwrites these statics from CLog options, so
	 * the last loader built sets them for all instances.
	 */
	public static int           MIN_DISPLAY_TIME = 120; // en secondes

	public static int           MIN_RESUME       = 5;

	public static int           MAX_SHOW_LAG     = 5; // en secondes

	/**
	 * Ojet TordeTec
	 */
	private PopupAd             popupAd;
	/**
	 * Vrai entre notre onResume() et notre onPause(). Sert à savoir si on peut presenter la pub : Il ne
	 * faut la presenter que si l'activite "qui affiche" est toujours active.
	 */
	private boolean             isActivityActive;

	/**
	 * Heure system de la derniere activity qui s'est ouverte.
	 * on affiche pas la pub si la derniere activite est ouverte depuis plus de MAX_SHOW_LAG secondes
	 */
	private long                lastActivityOpened;

	/**
	 * Date systeme en MS du moment où on a affiche pour la derniere fois la pub. Ensuite les pubs sont bloquées pendant 'MIN_DISPLAY_TIME' secondes, afin de ne pas saouler l'utilisateur.
	 * Mais ca ne marche que si l'appli utilise onResume() && onPause()
	 */
	private static long         lastAdDisplayTime = 0;

	/**
	 * Le nb de fois qu'une activite s'est mise en onResume depuis le dernier affichage de publicite.
	 */
	private static int          resumeCount      = 0;

	/**
	 * Building a loader counts as an activity opening: the open timer restarts, the activity is
	 * marked active and resumeCount goes up by one.
	 */
	public TordeTecLoader(Context context) {
		MIN_DISPLAY_TIME = CLog.getOption("AD_MIN_DISPLAY_TIME", 120);
		MIN_RESUME = CLog.getOption("AD_MIN_RESUME", 5);
		MAX_SHOW_LAG = CLog.getOption("AD_MAX_SHOW_LAG", 5);

		popupAd = new PopupAd(context, MY_API_KEY);
		resetActivityOpenTimer();
		popupAd.setPopupAdListener(this);
	}

	public void load() {
		popupAd.load();
	}

	private void resetActivityOpenTimer() {
		lastActivityOpened = System.currentTimeMillis();
		isActivityActive = true;
		// resumeCount is static and shared by all loaders. It drops back to 0 only when an ad is
		// actually presented.
		resumeCount++;
	}

	public void onResume() {
		resetActivityOpenTimer();
		showAdIfPossible();
	}

	public void onPause() {
		isActivityActive = false;
	}

	private void showAdIfPossible() {
		Log.i("TordeTec", "showAdIfPossible called");
		if (canAdBeDisplayed())
			showAd();
	}

	/**
	 * All four checks must pass, in this order: still active, opened within MAX_SHOW_LAG,
	 * MIN_DISPLAY_TIME since the last ad, and at least MIN_RESUME resumes.
	 */
	private boolean canAdBeDisplayed() {
		boolean displayPossible = false;
		final long openingTime = getOpeningTime();
		final long betweenAdTime = getLastAdTime();
		if (!isActivityActive) {
			Log.i("TordeTec", "CANCELLED because activity is not visible anymore");
			displayPossible = false;
		}
		else if (openingTime > MAX_SHOW_LAG) {
			Log.i("TordeTec", "CANCELLED because activity has been openend " + openingTime + " s ago");
			displayPossible = false;
		}
		else if (betweenAdTime < MIN_DISPLAY_TIME) {
			Log.i("TordeTec", "CANCELLED because last ad showed " + betweenAdTime + " s ago");
			displayPossible = false;
		}
		else if (resumeCount < MIN_RESUME) {
			Log.i("TordeTec", "CANCELLED because activity resumed " + resumeCount + " times");
			displayPossible = false;
		}
		else {
			displayPossible = true;
		}
		return displayPossible;
	}

	private long getLastAdTime() {
		// Whole seconds, truncated. While lastAdDisplayTime is still 0 this gives seconds since
		// the epoch, so the first ad is never blocked by MIN_DISPLAY_TIME.
		return (System.currentTimeMillis() - lastAdDisplayTime) / 1000;
	}

	private long getOpeningTime() {
		return (System.currentTimeMillis() - lastActivityOpened) / 1000;
	}

	private void showAd() {
		try {
			// If nothing is cached yet nothing happens; didCacheInterstitial will check again.
			if (popupAd.isReady()) {
				Log.i("TordeTec", "presentAd()");
				popupAd.presentAd();
				// The timestamp and counter change only if presentAd returned without throwing.
				lastAdDisplayTime = System.currentTimeMillis();
				resumeCount = 0;
			}
		}
		catch (Exception e) {
			Log.e("TordeTec", "Ad display failed", e);
		}
	}

	// TordeTec Listener
	@Override
	public void didCacheInterstitial() {
		// An ad that finishes caching is shown only if the activity is still inside the window
		// above; otherwise it waits for a later onResume.
		showAdIfPossible();
	}

	@Override
	public void willAppear() {
	}

	@Override
	public void willDisappear(PopupAd.PopupAdListener.DisappearReason reason) {
	}

	@Override
	public void onRewardedAdFinished() {
	}

	@Override
	public void popoverDidFailToLoadWithError(Exception error) {
		Log.e("TordeTec", "popoverDidFailToLoadWithError", error);
	}

}
