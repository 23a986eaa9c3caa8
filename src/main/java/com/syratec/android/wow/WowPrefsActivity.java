/*
 * Shows the preference screen loaded from R.xml.prefs and offers static getters and setters for
 * single keys in the app's default SharedPreferences, the same store that screen edits by default.
 * Every accessor reaches that store through getPreferences, so callers need only a Context and no
 * instance of this activity. Setters save with commit, which writes synchronously before
 * returning. setDonate and getValidDonate share getTransactionCheck, so a stored transaction id
 * can later be checked against its stored fingerprint.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;

@SuppressWarnings("deprecation")
public class WowPrefsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen becomes visible it logs and sends a navigation event with this
		// activity's id.
		CLog.log("NAV", "Preferences activity");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	public static final int getNetworkState(Context context) {
		return getPreferences(context).getInt("networkState", 1);
	}

	public static final void setNetworkState(Context context, int state) {
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putInt("networkState", state);
		e.commit();
	}

	public static final int getUsageDuration(Context context) {
		return getPreferences(context).getInt("135742", 0);
	}

	public static final void setUsageDuration(Context context, int state) {
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putInt("135742", state);
		e.commit();
	}

	/**
	 * -1 is returned while no region has been stored.
	 */
	public static final int getRegion(Context context) {
		return getPreferences(context).getInt("region_code", -1);
	}

	public static final void setRegion(Context context, int code) {
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putInt("region_code", code);
		e.commit();
	}

	public static final boolean getFixGalaxy(Context context) {
		return getPreferences(context).getBoolean("fix_galaxy", false);
	}

	public static final boolean getFixDroid(Context context) {
		return getPreferences(context).getBoolean("fix_droid", false);
	}

	public static final boolean getDynamicCamera(Context context) {
		return getPreferences(context).getBoolean("dynamic_camera", false);
	}

	/**
	 * Unlike the int keys here, this value is kept as a string and parsed on every read; with
	 * nothing stored it yields 1.
	 */
	public static final int getTextureQuality(Context context) {
		return Integer.parseInt(getPreferences(context).getString(
				"texture_quality", "1"));
	}

	public static final void setTextureQuality(Context context, int code) {
		// Only 1, 2 and 4 are written; any other code, such as 3, is dropped and the stored value
		// stays as it was.
		if (code == 1 || code == 2 || code == 4) {
			SharedPreferences.Editor e = getPreferences(context).edit();
			e.putString("texture_quality", Integer.toString(code));
			e.commit();
		}
	}

	public static final boolean getUseCompressedTextures(Context context) {
		return true;
	}

	public static final boolean getHideNotificationBar(Context context) {
		return getPreferences(context)
				.getBoolean("hide_notification_bar", false);
	}

	/**
	 * A stored 1800 is rewritten as 7200 for later reads, but this call still returns 1800: the
	 * first read gives 1800 and the next gives 7200. With nothing stored the default 7200 is
	 * returned.
	 */
	public static final int getNewsNotificationCheckPeriod(Context context) {
		final int val = getPreferences(context).getInt("news_notif_period",
				7200);
		if (val == 1800) {
			setNewsNotificationCheckPeriod(context, 3600 * 2);
		}
		return val;
	}

	public static final void setNewsNotificationCheckPeriod(Context context,
			int val) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("news_notif_period", val);
		e.commit();
	}

	public static final boolean getParallelDownload(Context context) {
		return getPreferences(context).getBoolean("parallel_download", false);
	}

	public static boolean getTextureLinearFilter(Context context) {
		return getPreferences(context)
				.getBoolean("texture_linear", false);
	}

	public static final int getProfileUpdatePeriod(Context context) {
		return getPreferences(context).getInt("profile_update_period", 3600 * 3);
	}

	public static final void setProfileUpdatePeriod(Context context, int val) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("profile_update_period", val);
		e.commit();
	}

	/**
	 * Rebuilds the fingerprint from the stored transaction id and compares it with the stored
	 * fingerprint, so the pair matches when setDonate wrote it under the same CLog.Android_ID
	 * value.
	 */
	public static final boolean getValidDonate(Context context) {
		SharedPreferences preferences = getPreferences(context);
		String tId = preferences.getString("tId", "");
		String hash = preferences.getString("hSh", "");
		return hash.equals(getTransactionCheck(tId));
	}

	/**
	 * Stocke dans les préférences l'identifiant de transaction et son
	 * empreinte de contrôle.
	 */
	public static final void setDonate(Context context, String transactionId) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putString("tId", transactionId);
		// The fingerprint is derived from the same id stored on the line above, which lets
		// getValidDonate rebuild it.
		e.putString("hSh", getTransactionCheck(transactionId));
		e.commit();
	}

	/**
	 * Joins CLog.Android_ID and the transaction id and returns the hex form of that string's
	 * hashCode; a hashCode of 255 gives "ff", and a negative one gives eight hex digits because
	 * toHexString treats the int as unsigned.
	 */
	private static String getTransactionCheck(String transactionId) {
		String aId = CLog.Android_ID;
		String md = Integer.toHexString((aId + transactionId).hashCode());
		return md;
	}

	public static String getLastMessageCount(Context context) {
		SharedPreferences pref = getPreferences(context);
		return pref.getString("lastMsgCount", "0");
	}

	public static void setLastMessageCount(Context context, String nb) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putString("lastMsgCount", nb);
		e.commit();
	}

	/**
	 * Every accessor above goes through this, so they all share the one default preferences file
	 * of the Context's package.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
