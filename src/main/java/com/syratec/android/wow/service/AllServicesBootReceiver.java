/*
 * Starts the news and favorite-update services when the broadcast arrives; startAllServices can
 * also be called directly.
 */
package com.syratec.android.wow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.service.favorites.FavoriteUpdateService;
import com.syratec.android.wow.service.news.NewsService;

public class AllServicesBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer catch swallows even a failure of CLog.init, so onReceive never throws; start
        // failures are logged by the inner catch.
        try {
            CLog.init(context);
            try
            {
                startAllServices(context);
            } catch (Exception ex)
            {
                CLog.e(ex);
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * If starting the news service throws, the favorite-update service is not started.
     */
    public static void startAllServices(Context context) {
        NewsService.startService(context);
        FavoriteUpdateService.startService(context);
    }
}
