/*
 * Wraps an IUIThreadDownloadListener so the body is read on the download thread while the
 * follow-up runs on a Handler's thread. downloadComplete first lets the wrapped listener consume
 * the stream in place, then posts postDownloadComplete. downloadFailed posts the wrapped failure
 * callback. A failure while consuming is both posted as a failure and rethrown as a
 * RuntimeException.
 */
package com.syratec.android.common.download;

import android.os.Handler;

import com.syratec.android.common.network.CLog;

import java.io.InputStream;

/**
 * Overlay d'un Listener permettant de forcer le déclenchement des methodes sur
 * le Thread graphique
 *
 */
public class DownloadUIThreadListener implements IDownloadListener
{
    private IUIThreadDownloadListener listener;
    private Handler handler;

    public DownloadUIThreadListener(IUIThreadDownloadListener listener)
    {
        this.listener = listener;
        // A Handler built without a Looper attaches to the constructing thread's looper, so this
        // constructor must run on the thread that should receive the callbacks, usually the UI
        // thread.
        this.handler = new Handler();
    }

    public DownloadUIThreadListener(IUIThreadDownloadListener listener , Handler handler)
    {
        this.listener = listener;
        this.handler = handler;
    }

    public void downloadComplete(final InputStream content , final DownloadStat infos)
    {
        try
        {
            listener.downloadComplete(content, infos);
            handler.post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        listener.postDownloadComplete(infos);
                    }
                    catch (Exception e)
                    {
                        // An exception from the posted step is routed to downloadFailed on the
                        // same thread.
                        listener.downloadFailed(e, infos);
                    }
                }
            });
        }
        catch (final Exception e)
        {
            downloadFailed(e, infos);
            throw new RuntimeException(e);
        }

    }

    public void downloadFailed(final Exception cause , final DownloadStat infos)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    listener.downloadFailed(cause, infos);
                }
                catch (Exception e)
                {
                    CLog.e("Erreur non traitée", e);
                }
            }
        });
    }

    public interface IUIThreadDownloadListener extends IDownloadListener
    {
        public void postDownloadComplete(DownloadStat infos);
    }
}
