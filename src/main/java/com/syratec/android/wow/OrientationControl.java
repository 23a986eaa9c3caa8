package com.syratec.android.wow;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Politique d'orientation des ecrans.
 */
public class OrientationControl {

	/**
	 * L'ecran suit l'orientation donnee par le systeme.
	 */
	public static void setOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Paysage : menu et profil sur deux panneaux, carte non tournee.
	 */
	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
