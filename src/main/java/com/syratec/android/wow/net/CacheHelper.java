/*
 * Downloads URL contents and keeps a copy of each on disk, so later reads can come from the file
 * instead of the network. Public entry points call init to pick the static cache directory, then
 * getStream decides by file age whether to reuse the copy or download again. Downloads go through
 * DownloadHelper and then saveStream, which writes the bytes to the file named by getTheoricalFile
 * and returns a stream reopened from that file. On HTTP errors getStream retries with regional
 * hosts or an alternative URL, and finally falls back to any cached copy.
 */
package com.syratec.android.wow.net;

import android.content.Context;
import android.os.Environment;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.wow.Wow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

public class CacheHelper
{
    /**
     * Shared static state updated by saveStream and loadStream, so it always names the last cache
     * file written or opened; readLastCachedFileUsed reads it back.
     */
    private static File lastCachedFile;

    /**
     * Resolved once by init; getTheoricalFile throws while it is still null, so each public entry
     * point calls init before touching the cache.
     */
    public static File cacheDir = null;

    private static final void init(Context context)
    {
        // Runs only the first time; later calls keep whichever directory was chosen, including the
        // internal fallback.
        if (cacheDir == null)
        {
            File rootDir = Environment.getExternalStorageDirectory();
            // The folder name is the package name with a leading dot, placed under the external
            // storage root.
            cacheDir = new File(rootDir, '.' + context.getPackageName());

            // An existing directory is reused as is; only a failed mkdir switches to the internal
            // cache directory.
            if (!cacheDir.exists())
            {
                if (cacheDir.mkdir())
                {
                    CLog.d("Cache directory created", cacheDir.getAbsolutePath());
                }
                else
                {
                    CLog.e("Cache directory could not be created", cacheDir.getAbsolutePath());
                    // fall back to the internal cache directory
                    cacheDir = context.getCacheDir();
                }
            }
        }
    }

    /**
     * Copies the downloaded stream into the cache file for url, closes the input, and returns a
     * fresh stream over that file, so the caller reads the disk copy rather than the network
     * stream.
     */
    private static final InputStream saveStream(String url, InputStream is)
    {
        File theoricalFile = getTheoricalFile(url);
        // Recorded before writing, so readLastCachedFileUsed points at this file even when the
        // copy fails.
        lastCachedFile = theoricalFile;

        try
        {
            FileOutputStream fos;
            try
            {
                fos = new FileOutputStream(theoricalFile);
                try
                {
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read reports end of stream with -1; only len
                    // bytes are written each time, since the last chunk rarely fills the buffer.
                    while ((len = is.read(buf)) >= 0)
                    {
                        fos.write(buf, 0, len);
                    }
                }
                finally
                {
                    // Flush and close run even when a read or write throws, so the file handle is
                    // released and whatever was written stays on disk.
                    fos.flush();
                    fos.close();
                }
                FileInputStream fis = new FileInputStream(theoricalFile);
                fis.close();

            }
            catch (FileNotFoundException e)
            {
                CLog.e("CacheHelper : Erreur dans le cache Dir (saveStream)", e);
            }
            catch (IOException e)
            {
                CLog.e("CacheHelper : Erreur d'ecriture (saveStream)", e);
            }
        }
        finally
        {
            try
            {
                // The input stream is closed in every case, whether the copy succeeded or not.
                is.close();
            }
            catch (IOException e)
            {
                CLog.e("CacheHelper : Erreur de fermeture (saveStream)", e);
            }

            try
            {
                // Because this return sits in finally, its outcome replaces any exception from the
                // copy; if the file was never created, reopening it fails and the RuntimeException
                // below is what the caller sees.
                return loadStream(theoricalFile);
            }
            catch (FileNotFoundException e)
            {
                CLog.e("CacheHelper : impossible de relire un flux ! ", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * File.lastModified gives 0 for a missing file, so an uncached URL gets a huge age and never
     * passes the age check in getStream.
     */
    private static long loadCacheTime(String url)
    {
        File f = getTheoricalFile(url);
        return f.lastModified();
    }

    private static InputStream loadStreamFromCache(String url) throws FileNotFoundException
    {
        return loadStream(getTheoricalFile(url));
    }

    /**
     * Every cache read goes through here, so lastCachedFile tracks reads as well as writes; throws
     * FileNotFoundException when nothing is cached under that name.
     */
    private static InputStream loadStream(File theoricalFile) throws FileNotFoundException
    {
        lastCachedFile = theoricalFile;
        InputStream is = new FileInputStream(theoricalFile);
        return is;
    }

    /**
     * Maps a URL to its cache file by hashing the key string; distinct keys with the same
     * String.hashCode share one file.
     */
    private static File getTheoricalFile(String url)
    {
        if (cacheDir == null)
            throw new RuntimeException("CacheHelper.init() was not called first !");

        // images are shared between locales, other content is cached per locale
        String s = (url.endsWith(".png") || url.endsWith(".gif")) ? url : (Wow.getLocale() + url);
        // toHexString treats the hash as unsigned, so a hash of -1 becomes the name "ffffffff" and
        // no file name carries a minus sign.
        File f = new File(cacheDir, Integer.toHexString(s.hashCode()));
        return f;
    }

    /**
     * Invalidate one file from cache.
     * 
     * @return true if the file has been deleted, false if the file was not in
     *         cache or could not be deleted.
     */
    public static boolean invalidateCache(Context context, String url)
    {
        // Stays false for a null url and when delete finds no file to remove.
        boolean result = false;
        // Ensures cacheDir is set before getTheoricalFile runs.
        init(context);

        if (url != null)
        {
            File cachedFile = getTheoricalFile(url);
            try
            {
                result = cachedFile.delete();
                return result;
            }
            catch (Exception e)
            {
                CLog.i("invalidateCache", e);
            }
        }

        return result;
    }

    /**
     * Get an inputStream to view a file
     * 
     * @param url
     *            the string url
     * @param timeout
     *            Timeout in hours (-1 means always renew file)
     */
    public static final InputStream getStream(Context context, String url, String alternativeUrl, boolean useFakeUseragent,
            long timeout) throws NetworkUnavailableException
    {
        InputStream result;
        init(context);

        // Positive timeouts and -1 check the file age first; 0 and other negative values skip the
        // cache and delete both cached copies before downloading.
        if (timeout > 0 || timeout == -1)
        {
            try
            {
                long t = loadCacheTime(url);
                long now = System.currentTimeMillis();
                // Age is in whole hours, truncated: a file written 90 minutes ago has age 1, so
                // with timeout 2 it is served from cache, while with -1 no file dated in the past
                // satisfies age < -1 and the URL is downloaded again.
                long age = (now - t) / (60 * 60 * 1000);
                if (age < timeout)
                {
                    // Cache-first reuses the file if it opens, otherwise downloads, and can return
                    // null when both fail.
                    return getStreamInCacheFirst(context, url, useFakeUseragent);
                }

            }
            catch (Exception e2)
            {
                CLog.e("Exception non trappée ?", e2);
            }
        }
        else
        {
            // Also deletes the copy stored under alternativeUrl; invalidateCache ignores a null
            // alternativeUrl.
            invalidateCache(context, alternativeUrl);
            invalidateCache(context, url);
        }

        try
        {
            init(context);

            //try... downloading.
            DownloadHelper.prepareUserAgent(useFakeUseragent);
            // On success the response goes straight to saveStream, so the returned stream reads
            // the fresh cache file.
            result = DownloadHelper.getUrlContent(url);

            result = saveStream(url, result);
        }
        catch (HttpException e)
        {
            // Only HttpException is handled here; the branches below choose a retry by status
            // code.
            CLog.d("Erreur HTTP (url=" + url, e);
            // can't open connection (no network ?)
            if (e.getCode() == 0)
            {
                // Code 0 means no status line came back; an unknown host is treated as no network,
                // while other causes continue to the cache fallback below.
                if (e.getCause() != null && e.getCause() instanceof UnknownHostException)
                    throw new NetworkUnavailableException();

                CLog.e("Erreur HTTP sans code ? url=", url);
            }

            // map the URL to another region ?
            if (e.getCode() == HttpException.STATUS_INTERNAL_SERVER_ERROR && //code=500
                    url.contains("//www."))
            {
                //NO luck -> try EU
                result = getStreamChangingRegion(context, url, alternativeUrl, useFakeUseragent, timeout, "eu");

                if (result != null)
                {
                    CLog.i("www->eu pour url=", url);
                }
                else
                {
                    result = getStreamChangingRegion(context, url, alternativeUrl, useFakeUseragent, timeout, "kr");

                    if (result != null)
                    {
                        CLog.i("www->kr pour url=", url);
                    }
                    else
                    {
                        result = getStreamChangingRegion(context, url, alternativeUrl, useFakeUseragent, timeout, "tw");

                        if (result != null)
                        {
                            CLog.i("www->tw pour url=", url);
                        }
                        else
                        {
                            result = getStreamChangingRegion(context, url, alternativeUrl, useFakeUseragent, timeout, "cn");
                            if (result != null)
                            {
                                CLog.i("www->cn pour url=", url);
                            }
                            else
                            {
                                CLog.e("Erreur HTTP, même en changeant la région : url = ", url, e);
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
            else
            {
                // A 403 with an alternative URL retries that URL once with the real user agent; if
                // it also fails with an HTTP error, control drops to the cache lookup below.
                if (e.getCode() == HttpException.STATUS_FORBIDDEN && //code=403
                        alternativeUrl != null)
                {
                    //Use the alternativeUrl
                    DownloadHelper.prepareUserAgent(false);
                    CLog.d("Prepare Alt URL", url);

                    try
                    {
                        result = DownloadHelper.getUrlContent(alternativeUrl);
                        CLog.d("getUrlContext(alternative)", alternativeUrl);
                        // The alternative content is stored under the primary url's cache key, so
                        // later lookups by url find it.
                        result = saveStream(url, result);
                        CLog.d("Methode alternative reussie", url);
                        CLog.d("Proxy:", alternativeUrl);

                        return result;
                    }
                    catch (HttpException e1)
                    {
                        CLog.e("Erreur HTTP (Alt) :", e1);
                        //fall through 
                    }
                }

                try
                {
                    // load the cache ?
                    CLog.i("looking for cache : ", url + " & " + alternativeUrl);
                    // The cached copy is used here whatever its age; no file at all ends in
                    // NetworkUnavailableException.
                    result = loadStreamFromCache(url);
                    CLog.i("Cache OK", url);
                }
                catch (FileNotFoundException e1)
                {
                    //Not cached ? Network shutdown ?
                    throw new NetworkUnavailableException();
                }
            }
        }

        return result;
    }

    private static InputStream getStreamChangingRegion(Context context, String url, String alternativeUrl,
            boolean useFakeUseragent, long timeout, String alternateHost)
    {
        InputStream result = null;

        try
        {
            final String regionifiedUrl = url.replace("//www.", "//" + alternateHost + ".");
            final String regionifiedAltUrl = alternativeUrl == null ? null
                    : alternativeUrl.replace("//www.", "//" + alternateHost + ".");

            result = getStream(context, regionifiedUrl, regionifiedAltUrl, useFakeUseragent, timeout);
        }
        catch (Exception e1)
        {
            // this region failed too: the caller tries the next one
        }
        return result;
    }

    /**
     * Get an inputstream to view a file, first looking in cache, then by internet
     * 
     * @param url
     *            the string url
     */
    public static final InputStream getStreamInCacheFirst(Context context, String url, boolean useFakeUseragent)
    {
        //1. try loading an IS from cache :
        InputStream result = null;

        try
        {
            // Ignores the file's age; runs before init, so if cacheDir is still null the
            // RuntimeException from getTheoricalFile is swallowed here and the download path below
            // calls init.
            result = loadStreamFromCache(url);

            if (result != null)
                return result;
        }
        catch (Exception e)
        {
            //not in the cache, let's try the network
        }

        try
        {
            init(context);

            //2. so, try... downloading.
            DownloadHelper.prepareUserAgent(useFakeUseragent);
            result = DownloadHelper.getUrlContent(url);
            CLog.d("Successful. Store into cache.", url);

            result = saveStream(url, result);
        }
        catch (Exception e1)
        {
            // Failures are only logged; the method returns null when nothing was cached and the
            // download threw before producing a stream.
            CLog.d(url, e1);
        }

        return result;
    }

    /**
     * Returns the text of the last cache file touched, or a message when none was recorded, the
     * file is gone, or reading fails; used for diagnostics.
     */
    public static String readLastCachedFileUsed()
    {
        String result;
        if (lastCachedFile == null)
            result = "LastCachedFile==null";
        else
        {
            result = "LastCachedFile Not Found !\nCache expiré ?";
            try
            {
                final FileInputStream fis = new FileInputStream(lastCachedFile);
                result = NetworkUtils.readInputStream(fis);
            }
            catch (FileNotFoundException fnfEx)
            {
                // keep the "not found" message
            }
            catch (Exception e)
            {
                result = "Erreur en lisant LastCachedFile : " + e.getClass().toString() + "::" + e.getMessage();
            }
        }
        return result;
    }

    /**
     * Thrown by getStream when neither the network nor the cache can supply the content.
     */
    public static class NetworkUnavailableException extends Exception
    {

    }

}
