package com.syratec.android.common.download;

import com.syratec.android.common.network.NetworkUtils;

import java.io.InputStream;

/**
 * Classe Abstract a implementé pour recuperer une reponse en String
 *
 * @see Downloader#get(String, IDownloadListener)
 */
public abstract class AbstractDownloadStringListener implements IDownloadListener
{
    /**
     * The whole body is read into a String on the downloading thread before the subclass sees it.
     * The method is final, so subclasses only ever get the String form.
     */
    public final void downloadComplete(InputStream content, DownloadStat infos)
    {
        String s = NetworkUtils.readInputStream(content);
        downloadComplete(s, infos);
    }

    /**
     * Le telechargement est termine vous pouvez traiter le Resultat
     *
     */
    public abstract void downloadComplete(String content, DownloadStat infos);
}
