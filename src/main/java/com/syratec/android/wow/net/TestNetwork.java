/*
 * Probes connectivity on a background thread and stores the outcome as one of three network states
 * through WowPrefsActivity. startTest fetches TESTURL1 and looks for a line containing
 * TESTCONTENT1; a match records STATE_NETWORK_OK, while a failed download, a read error or no
 * match runs the second probe on TESTURL2. A line containing TESTCONTENT2 there records
 * STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE, and a failed download or read error records
 * STATE_NETWORK_DOWN. mustUseProxy reads the stored state back.
 */
package com.syratec.android.wow.net;

import android.content.Context;

import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.download.IDownloadListener;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.WowPrefsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Network test.
 */
public class TestNetwork
{
    private static final boolean DEBUG = false; 
    
    public static final String TESTURL1 = "http://probe.example/";
    public static final String TESTCONTENT1 = "Hello App";
    

    public static final String TESTURL2 = "http://us.battle.net/en-us/data/opensearch";
    public static final String TESTCONTENT2 = "Battle.net";
    
    public static final int STATE_NETWORK_DOWN = 0;
    public static final int STATE_NETWORK_OK = 1;
    public static final int STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE = 2;

    /**
     * Set by startTest before the first request and read by the listeners when they store a state,
     * so startTest must run before any callback.
     */
    private Context context ;
    
    public static final void test(Context context)
    {
    	{
    		Thread t=new Thread()
            {
                @Override public void run()
                {
                    TestNetwork test=new TestNetwork();
                    test.startTest(context);
                }
            };
            
            // Priority 2 is below Thread.NORM_PRIORITY (5), so the probe yields to normal-priority
            // work.
            t.setPriority(2);
            t.start();
    	}
    }
    
    public final void startTest(Context context) {
    	this.context=context;
        Downloader.get(TESTURL1, new DirectNetworkTest());
    }

    protected void makeTest2() {
        Downloader.get(TESTURL2, new ProxyNetworkTest());
	}

	public void setNetworkState(int state)
    {
        WowPrefsActivity.setNetworkState(context, state);
    }

	/**
	 * Forces the stored state to proxy-unreachable without probing, so mustUseProxy returns false
	 * until a later test overwrites it.
	 */
	public static void setUseProxyForDebug(Context context)
    {
        WowPrefsActivity.setNetworkState(context, STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE);
    }

    /**
     * Returns use_proxy_constant when the network state is STATE_NETWORK_OK,
     * false otherwise.
     */
    public static final boolean mustUseProxy(Context context, boolean use_proxy_constant)
    {        
        // Any stored state other than OK, down or proxy-unreachable alike, turns the proxy off
        // regardless of the constant.
        return WowPrefsActivity.getNetworkState(context) != STATE_NETWORK_OK ? 
        		false : use_proxy_constant;        
    }
    
    class DirectNetworkTest implements IDownloadListener {

	    public void downloadComplete(InputStream content, DownloadStat infos) {
	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new InputStreamReader(content));
	            String strLine = br.readLine();
	            while (strLine != null) {
	                // Matching is per line with contains, so the marker may sit anywhere in a
	                // line; the first hit returns at once and finally still closes the stream.
	                if (strLine.contains(TestNetwork.TESTCONTENT1)) {
	                    CLog.i("TestNetwork", "OK");
	                    setNetworkState(STATE_NETWORK_OK);
	                    return;
	                }
	                strLine = br.readLine();
	            }
	        } catch (Exception e) {
	            //failed: try the battle.net service
	        } finally {
	            try {
	                content.close();
	            } catch (Exception e) {
	            }
	        }
	        // Reached after a missing marker or a read exception, so any failure of the first
	        // probe leads to the second.
	        makeTest2();
	    }
	
		public void downloadFailed(Exception error, DownloadStat infos) {
			makeTest2();
		}
	}

	class ProxyNetworkTest implements IDownloadListener {
	
	    public void downloadComplete(InputStream content, DownloadStat infos) {
	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new InputStreamReader(content));
	            String strLine = br.readLine();
	            while (strLine != null) {
	                if (strLine.contains(TestNetwork.TESTCONTENT2)) {
	                    CLog.i("TestNetwork",
	                            "STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE");
	                    setNetworkState(STATE_NETWORK_OK_BUT_PROXY_UNREACHABLE);
	                    return;
	                }
	                strLine = br.readLine();
	            }
	        } catch (Exception e) {
	            CLog.e("TestNetwork", "DOWN");
	            //Again a failed access ->Network is Down
	            setNetworkState(STATE_NETWORK_DOWN);
	        } finally {
	            try {
	                content.close();
	            } catch (Exception e) {
	            }
	        }
	    }
	
		/**
		 * A failed download of the second URL means neither probe got through, so the network is
		 * marked down.
		 */
		public void downloadFailed(Exception error, DownloadStat infos) {
			CLog.e("TestNetwork", "DOWN");
	        //Again a failed access ->Network is Down
	        setNetworkState(STATE_NETWORK_DOWN);
		}
	}
}
