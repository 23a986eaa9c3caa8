package com.syratec.android.common.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Log centralise de l'application, et identite de l'appareil et du package.
 * Les messages sont du texte brut : ils ne sont jamais formates.
 */
public class CLog {

	private static final String TAG = "CLog";

	public static String Android_ID;
	public static String packageName;
	public static String packageVersion;
	public static int packageVersionCode;

	/**
	 * Ne fait rien apres le premier appel.
	 */
	public static synchronized void init(Context context) {
		if (packageName != null) {
			return;
		}
		Android_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageVersion = info.versionName;
			packageVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package inconnu", e);
		}
		packageName = context.getPackageName();
	}

	/**
	 * Infos de l'utilisateur : identifiant et version installee.
	 */
	public static String getUserInfo() {
		return Android_ID + " " + packageName + " " + packageVersion + " (" + packageVersionCode + ")";
	}

	/**
	 * Options distantes : rien ne les remplit, chaque lecture rend le defaut.
	 */
	public static String getOption(String key, String defaultValue) {
		return defaultValue;
	}

	public static int getOption(String key, int defaultValue) {
		return defaultValue;
	}

	/**
	 * Trace de navigation ("NAV").
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void e(Throwable t) {
		Log.e(TAG, "" + t, t);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void e(String msg, String value) {
		Log.e(TAG, msg + " " + value);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, "" + msg, t);
	}

	public static void e(String msg, String value, Throwable t) {
		Log.e(TAG, msg + " " + value, t);
	}

	public static void d(String msg, String value) {
		Log.d(TAG, msg + " " + value);
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, "" + msg, t);
	}

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void i(String msg, String value) {
		Log.i(TAG, msg + " " + value);
	}

	public static void i(String msg, Throwable t) {
		Log.i(TAG, "" + msg, t);
	}

	public static void w(String msg, Throwable t) {
		Log.w(TAG, "" + msg, t);
	}
}
