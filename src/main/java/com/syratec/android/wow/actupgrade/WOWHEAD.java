/*
 * Builds the translation JSON used by the upgrade screen. It reads the locale's translation script
 * from the cache or the network and rewrites its variable declarations into a single JSON object.
 * The cache is committed only after parsing succeeds. On any failure the cache is rolled back and
 * null is returned.
 */
package com.syratec.android.wow.actupgrade;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.wow.Wow;
import com.syratec.wow.wowhead.WHStrings;

import java.io.InputStream;

import org.json.JSONObject;

public class WOWHEAD {

	public static final JSONObject getWowHeadTranslation(Context context) {
		// The expiration is 3650 days expressed in seconds, with the long suffix on the last
		// factor.
		CacheManager cache = new CacheManager(context, 3650 * 24 * 60 * 60l); // 10
																				// years
		JSONObject translation;
		try {
			InputStream transIS = Network.readCacheThenUrl(WHStrings.getTranslationUrl(Wow.getLocale()), null, cache);
			// evaluate language pack & localized translations
			String transString = NetworkUtils.readInputStream(transIS);
			// Example: `var a={1:"x"};` becomes `;var a={1:"x"};`, then numeric keys are prefixed
			// to give `_1:`, then each `;var a=` becomes `,a:`, giving `,a:{_1:"x"};`.
			transString = (";" + transString).replaceAll("\\b(\\d+):", "_$1:").replaceAll(";var (\\w+)=", ",$1:");
			// Drops the leading comma and the final character, then strips g_staticUrl
			// concatenations so only literal values remain.
			transString = transString.substring(1, transString.length() - 1).replaceAll("g_staticUrl\\+", "");
			// Wrapping gives `{a:{_1:"x"}}`, which org.json parses even though the keys are
			// unquoted.
			transString = new StringBuffer("{").append(transString).append("}").toString();
			translation = new JSONObject(transString);
			cache.commit();
		} catch (Exception e) {
			cache.rollback();
			CLog.e(e);
			translation = null;
		}
		return translation;
	}
}
