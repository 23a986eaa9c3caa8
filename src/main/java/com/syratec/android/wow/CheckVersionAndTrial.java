/*
 * Fetches a version string on a pool thread, offers an update dialog when the server's version
 * name differs from the installed one, and stores how many days have passed since a first-usage
 * time that the server reports. The check is gated by a timestamp in private preferences. That
 * timestamp is written only when the dialog is shown, so while the versions match, every call runs
 * the check again. displayReminders must run first, because it creates the Handler that later
 * carries the dialog back to its thread.
 */
package com.syratec.android.wow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.wow.net.DownloadHelper;
import com.syratec.android.wow.net.HttpException;

import java.io.InputStream;
import java.util.Calendar;

public class CheckVersionAndTrial {
    
    private static final String LAST_VERSION_REMARK_KEY = "lastVersionRemark";
    /**
     * Created on the first displayReminders call and bound to that thread's Looper, so that call
     * must come from a thread that has one, normally the UI thread.
     */
    private static Handler mHandler = null;

    public static void displayReminders(Context c) {
        if (mHandler==null)
            mHandler = new Handler();
        checkNewVersion(c);
    }
    
    private static void checkNewVersion(final Context c) {
        try {
            final SharedPreferences prefs = c.getSharedPreferences("syratec.version.check", Context.MODE_PRIVATE);
            // When no remark has been stored yet, the default lies far below the current epoch
            // time, so the first check always proceeds.
            final long lastRemark = prefs.getLong(LAST_VERSION_REMARK_KEY, 9999);
            final long now = Calendar.getInstance().getTimeInMillis();
            // 1000*60*60*24 is 86,400,000 ms, one day, which still fits in an int.
            if ((now-lastRemark)>=1000*60*60*24) {
                ThreadPool.getInstance().add(new Runnable() {
                    public void run() {
                        try {
                            CLog.getUserInfo();
                            String url = Wow.computeVersionCheckUrl();
                            InputStream in = DownloadHelper.getUrlContent(url);
                            String lastVersion = NetworkUtils.readInputStream(in);
                            // Expects exactly three ';'-separated fields: index 1 is the latest
                            // version name and index 2 is a first-usage time in seconds. Index 0
                            // is not read, and any other field count is silently ignored.
                            String[] parts = lastVersion.split(";");
                            if (parts.length==3) {
                                String versionName = CLog.packageVersion;
                                String newVersionName = parts[1];
                                if (!newVersionName.equals(versionName)) {
                                    showNewVersionDialog(prefs, c, newVersionName);
                                }
                                String firstUsage = parts[2];
                                long firstDate = Long.parseLong(firstUsage);
                                long now = System.currentTimeMillis()/1000;
                                // Whole days, truncated: a first-usage time 172,799 seconds in the
                                // past gives an age of 1. A non-numeric field makes parseLong
                                // throw, and the catch below logs it.
                                int age = (int) ((now-firstDate)/(60*60*24));
                                WowPrefsActivity.setUsageDuration(c, age);
                            }
                        } catch (HttpException http) {
                        } catch (Exception ex) {
                            CLog.e("VERSION_CHECK", ex);
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            CLog.e("VERSION_CHECK", e);
        }
    }

    private static void showNewVersionDialog(final SharedPreferences prefs,
            final Context c, final String newVersionName) {
        // The remark time is saved before the dialog is posted, so later calls within a day skip
        // the check. commit writes synchronously on this pool thread.
        final SharedPreferences.Editor e = prefs.edit();
        e.putLong(LAST_VERSION_REMARK_KEY, Calendar.getInstance()
                .getTimeInMillis());
        e.commit();
        // The dialog must be built on the Handler's thread, not on the pool thread that calls this
        // method.
        mHandler.post(new Runnable() {

            public void run() {
                try {
                    AlertDialog.Builder b = new AlertDialog.Builder(c);
                    AlertDialog d = b.create();
                    d.setMessage(c.getResources().getString(
                            R.string.new_version_avail, newVersionName));
                    // One listener serves both buttons. Only the positive button opens a market
                    // search for this package; the negative button just lets the dialog close.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                               Uri marketUri= Uri.parse("market://search?q=pname:"+CLog.packageName);
                               Intent intent= new Intent(Intent.ACTION_VIEW, marketUri);
                               c.startActivity(intent);
                            }
                        }
                    };
                    d.setButton(AlertDialog.BUTTON_POSITIVE, c
                            .getResources().getString(
                                    R.string.new_version_ok), listener);
                    d.setButton(AlertDialog.BUTTON_NEGATIVE, c
                            .getResources().getString(
                                    R.string.new_version_no), listener);
                    d.show();
                } catch (Exception ex) {
                    CLog.e("VERSION_CHECK", ex);
                }
            }
        });
    }

}
