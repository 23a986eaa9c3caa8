/*
 * Keeps up to 16 decoded bitmaps in memory, keyed by URL, and evicts the oldest stored one first.
 * A null value marks a URL as being downloaded. Download code calls load before starting, put on
 * success and loadingFailed on error.
 */
package com.syratec.android.common.download;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;

public class BitmapCache
{
    private static BitmapCache instance;

    private static final int LIMIT = 16;

    private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap> ();
    private LinkedList<String> keys = new LinkedList<String> ();
    
    private BitmapCache()
    {
    }
    
    public static final BitmapCache getInstance()
    {
        if(instance == null)
            instance = new BitmapCache();
        return instance;
    }
    
    /**
     * The null value is the loading marker; it isn't added to keys, so markers don't count toward
     * LIMIT.
     */
    public synchronized void load(String url)
    {
        cache.put(url, null);
    }
    
    public synchronized void loadingFailed(String url)
    {
        if ( isLoading(url) )
        {
            cache.remove(url);
        }
    }
    
    public synchronized boolean isLoading(String url)
    {
        return cache.containsKey(url) && cache.get(url) == null;
    }
    
    public synchronized void put(String url, Bitmap bm)
    {
        cache.put(url, bm);
        keys.add(url);
        // With 16 keys stored, the 17th put evicts the first URL added.
        if( keys.size() > LIMIT )
            purge();
    }

    private void purge()
    {
        String old = keys.remove();
        cache.remove(old);
    }
    
    public synchronized Bitmap get(String url)
    {
        return cache.get(url);
    }
}
