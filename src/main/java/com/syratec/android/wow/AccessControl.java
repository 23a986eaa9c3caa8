/*
 * Reports the app as blocked when Wow.ANDROID_ID_ONLY_USER is set and differs from
 * CLog.Android_ID, and logs the mismatched id; a null restriction never blocks.
 */
package com.syratec.android.wow;

import android.content.Context;

import com.syratec.android.common.network.CLog;

public class AccessControl {
    public static final boolean isAppBlocked(Context context) {
        boolean result = false;
        if (Wow.ANDROID_ID_ONLY_USER != null && !Wow.ANDROID_ID_ONLY_USER.equals(CLog.Android_ID)) {
            result = true;
            CLog.e("BLOCKED : Bad Android Id", CLog.Android_ID);
        }
        return result;
    }
}
