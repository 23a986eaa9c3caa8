/*
 * Runs a background service that refreshes saved favorite profiles on a repeating timer. onCreate
 * builds a FavoriteUpdateTask and schedules it on a Timer named FavoriteUpdate, and onDestroy
 * cancels that timer. startService launches the service through an intent.
 */
package com.syratec.android.wow.service.favorites;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.WowPrefsActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Update favorite profiles to refresh their informations
 */
public class FavoriteUpdateService extends Service {

    private TimerTask updateTask;
    private Timer timer;

    public FavoriteUpdateService() 
    {
    }

    @Override
    public IBinder onBind(final Intent intent) 
    {
    	return null;
    }

    @Override
    public void onCreate() 
    {
        CLog.init(getApplication());
        super.onCreate();
        if (updateTask == null) 
        {
            updateTask = new FavoriteUpdateTask(this);
        }        
        
        timer = new Timer("FavoriteUpdate");
        // The first run comes one second after creation, then one every period seconds;
        // Timer.schedule throws IllegalArgumentException for a period of zero or less.
        int profileUpdatePeriod=WowPrefsActivity.getProfileUpdatePeriod(this);
        // run the update repeatedly, the period being in seconds
        timer.schedule(updateTask, 1000L,profileUpdatePeriod*1000L);        
    }

    @Override
    public void onDestroy() 
    {
        // The timer cancel below stops later runs but lets a run already in progress finish.
        super.onDestroy();
        // stop timer
        timer.cancel();
        timer = null;
    }

    /**
     * Start the service
     *
     * @param context
     */
    public static final void startService(Context context) 
    {
        Intent service = new Intent(context, FavoriteUpdateService.class);
        context.startService(service);
    }
}
