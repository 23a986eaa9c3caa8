package com.ki.tracker;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Handle tracking
 * 
 */
public class KiTracker
{
    /** track configuration data */
    TrackerConfig           config     = null;

    /** Application Context */
    Context                 context    = null;

    /** reporting retry count */
    int                     retryCount = 4;

    /** run in test mode so that tracking is always send */
    Boolean                 testMode   = false;

    // ----------------------------------------------------------------------------------------
    //
    // METHODS
    //
    // ----------------------------------------------------------------------------------------
    
    /**
     * Constructor. Setup Tracking
     * 
     * @param applicationContext
     *            reference to the application context
     */
    public KiTracker(Context applicationContext)
    {
        context = applicationContext;

        // read appKey
        String appKey = TrackerConfig.readString(applicationContext, "ki.appkey");
        testMode = TrackerConfig.readBoolean(applicationContext, "ki.tracker.testmode");
        
        // create the config
        config = new TrackerConfig(applicationContext, appKey);
        // The config keeps its own copy of the flag, so both fields are set; the other constructor
        // does the same.
        config.testMode = testMode;

       if (testMode) {
            showTestModeMessage();
        }
    }

    /**
     * Constructor. Setup Tracking
     * 
     * @param applicationContext
     *            reference to the application context
     * @param appKey
     *            application key
     * 
     */
    public KiTracker(Context applicationContext, String appKey, Boolean testMode)
    {
        context = applicationContext;
        config = new TrackerConfig(applicationContext, appKey);
        config.testMode = testMode;
        this.testMode = testMode;
        // testMode is a Boolean, so passing null throws NullPointerException on unboxing here.
        if (testMode) {
            showTestModeMessage();
        }
    }

    /** inform developer that the tracker runs in test mode */
    private void showTestModeMessage() {
        // Toast needs a thread with a Looper, so both constructors must run on such a thread.
        Toast.makeText(context, "TRACKER TEST MODE", Toast.LENGTH_LONG).show();
        Log.i("Sampleco", "The Sampleco Tracker TESTMODE=TRUE. Dont forget to remove this line");        
    }

     /**
     * start the report thread
     */
    final void startReporting()
    {
        // Each call starts a separate thread.
        TrackerThread trackingThread = new TrackerThread(this);
        trackingThread.start();
    }

    /**
     * wait for the network, checking up to retryCount times with a 3 second pause
     */
    static void waitForNetwork(KiTracker tracker)
    {
        NetworkChecker checker = new NetworkChecker(tracker.context);
        int attempts = 0;
        // Waits at most retryCount × 3 s, so 4 × 3 = 12 s by default. It returns either way, so
        // callers cannot tell whether a connection came up.
        while (!checker.isConnected() && attempts < tracker.retryCount) {
            attempts++;
            try {
                // An interrupt only ends the current pause early; the loop keeps counting
                // attempts.
                Thread.sleep(3000L);
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * start tracking upload
     */
    public void start()
    {
        // report only if the network check succeeds,
        // in test mode always report
        if (!new NetworkChecker(context).isNetworkAvailable() && !testMode) {
            // Outside test mode, no report thread is started without an available network.
            return;
        }
        
        startReporting();
    }
}
