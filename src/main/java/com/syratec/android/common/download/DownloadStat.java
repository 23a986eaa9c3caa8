/*
 * Per-download details handed to listeners: whether the body came from the cache and, if so, the
 * cache date that CachedDownloader recorded.
 */
package com.syratec.android.common.download;

public class DownloadStat
{
    private boolean isCached;
    private long cacheDate;

    protected DownloadStat(Downloader downloader)
    {

    }

    public boolean isCached()
    {
        return isCached;
    }

    public void setNoCache()
    {
        isCached = false;
    }

    public void setCache(long date)
    {
        isCached = true;
        cacheDate = date;
    }

    public long getCacheDate()
    {
        return cacheDate;
    }
}
