/*
 * Runs a background service that checks for news on a repeating timer. onCreate builds a NewsTask
 * and schedules it on a Timer named NewsCheck, onDestroy cancels it, and startService launches the
 * service through an intent.
 */
package com.syratec.android.wow.service.news;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.WowPrefsActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NewsService extends Service 
{

    private TimerTask updateTask;
    private Timer timer;

    public NewsService() 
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
            updateTask = new NewsTask(this);
        }        
        
        timer = new Timer("NewsCheck");
        // The first check comes one second after creation, then one every period seconds; a period
        // of zero or less makes Timer.schedule throw IllegalArgumentException.
        int newsNotificationCheckPeriod=WowPrefsActivity.getNewsNotificationCheckPeriod(this);
        // run the check repeatedly, the period being in seconds
        timer.schedule(updateTask, 1000L,newsNotificationCheckPeriod*1000L);        
    }

    @Override
    public void onDestroy() 
    {
        // The timer cancel below stops later checks but lets one already running finish.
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
        Intent service = new Intent(context, NewsService.class);
        context.startService(service);
    }
}
