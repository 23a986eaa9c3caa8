/*
 * Downloads a URL like Downloader but routes every body through a CacheManager. At run time it
 * chooses whether to serve the cached copy first or the network first, and falls back to the other
 * source when the first one throws. Either way the listener receives a stream, with the
 * DownloadStat marked as cached with its date or as fresh.
 */
package com.syratec.android.common.download;

import android.content.Context;

import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.thread.ProcessManager;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

class CachedDownloader extends Downloader
{
    private static final boolean DEBUG = false;

    private CacheManager cache;

    public CachedDownloader(Context context , long expirationInSecond , String url , IDownloadListener listener)
    {
        super(url, listener);
        this.cache = new CacheManager(context, expirationInSecond);
    }

    public CachedDownloader(Context context , long expirationInSecond , String url, List<NameValuePair> params,
            IDownloadListener listener)
    {
        super(url, params, listener);
        this.cache = new CacheManager(context, expirationInSecond);
    }
    
    @Override
    public void run()
    {
        String url = getUrl();
        // When cache.isAvailable reports true the cached copy is tried first; otherwise the
        // network is tried first and the cache is only a fallback.
        if ( cache.isAvailable(url,null) )
        {
            runCacheOrDownload();
        }
        else
        {
            runDownloadOrCache();
        }
    }

    private void runDownloadOrCache()
    {
        try
        {
            InputStream is = cache.getCacheFilter(getDownloadedStream());
            if ( !ProcessManager.interrupted() )
            {
                stats.setNoCache();
                listener.downloadComplete(is, stats);
                // Commit runs only after the listener has returned without throwing; any
                // exception, including one from the listener, lands in the catch and triggers
                // rollback instead.
                cache.commit();
            }
        }
        catch (Exception e)
        {
            cache.rollback();
            
            // After a network failure the cached copy is offered instead. If that also fails, the
            // original network exception e is reported, not the cache error.
            if ( !ProcessManager.interrupted() )
            {
                try
                {
                    InputStream is = cache.getCached();
                    if ( !ProcessManager.interrupted() )
                    {
                        stats.setCache(cache.getCacheDate());
                        listener.downloadComplete(is, stats);
                    }
                }
                catch (Exception e1)
                {
                    cache.delete();
                    if ( !ProcessManager.interrupted() )
                    {
                        launchFailed(e);
                    }
                }
            }
        }
    }

    private void runCacheOrDownload()
    {
        try
        {
            InputStream is = cache.getCached();
            if ( !ProcessManager.interrupted() )
            {
                stats.setCache(cache.getCacheDate());
                listener.downloadComplete(is, stats);
                cache.commit();
            }
        }
        catch (Exception e)
        {
            // A cache read that throws deletes the entry before falling back to the network.
            cache.delete();
            try
            {
                InputStream is = cache.getCacheFilter(getDownloadedStream());
                if ( !ProcessManager.interrupted() )
                {
                    stats.setNoCache();
                    listener.downloadComplete(is, stats);
                    cache.commit();
                    is.close();
                }
            }
            catch (Exception e2)
            {
                cache.delete();
                if ( !ProcessManager.interrupted() )
                {
                    launchFailed(e2);
                }
            }
        }
    }
}
