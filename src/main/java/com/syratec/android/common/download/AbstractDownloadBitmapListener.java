package com.syratec.android.common.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.common.thread.ProcessManager;

import java.io.InputStream;

/**
 * Classe Abstract a implementé pour recuperer une Image.
 * L'image telechargee est mise dans le BitmapCache avant d'etre transmise
 * a downloadComplete(Bitmap, DownloadStat).
 *
 * @see Downloader#getBitmap(android.content.Context, String, AbstractDownloadBitmapListener)
 */
public abstract class AbstractDownloadBitmapListener implements IDownloadListener
{
    /**
     * 1 decodes at full size. Any larger value becomes inSampleSize, e.g. 4 turns a 1024x768 image
     * into 256x192.
     */
    private int downsize = 1;
    protected String url;
    
    protected void setDownsize(int downsize)
    {
        this.downsize = downsize;
    }

    public final void downloadComplete(InputStream content , DownloadStat infos)
    {
        BitmapFactory.Options opt = null;
        if ( downsize > 1 )
        {
            opt                          = new BitmapFactory.Options();
            opt.inSampleSize = downsize;
        }
        Bitmap image = NetworkUtils.readBitmapStream(content, opt);
        // The bitmap is cached before the interruption check, so a result that arrives after a
        // cancel is still there for later getBitmap calls. The put also replaces the null loading
        // marker.
        BitmapCache.getInstance().put(url, image);
        if ( !ProcessManager.interrupted() )
        {
            downloadComplete(image, infos);
        }
    }

    public void downloadFailed(Exception cause , DownloadStat infos)
    {
        // Clearing the loading marker lets a later getBitmap retry the URL. This is done even when
        // interrupted.
        BitmapCache.getInstance().loadingFailed(url);
    }

    public abstract void downloadComplete(Bitmap image , DownloadStat infos);
}
