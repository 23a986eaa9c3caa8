package com.syratec.android.wow.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Telechargement simple d'une url (GET), avec le user agent choisi par prepareUserAgent.
 */
public class DownloadHelper
{
    private static final String DEFAULT_USER_AGENT = "Android/1.0";

    private static final String FAKE_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)";

    private static String userAgent = DEFAULT_USER_AGENT;

    /**
     * @param fake true pour se presenter comme un navigateur
     */
    public static void prepareUserAgent(boolean fake)
    {
        userAgent = fake ? FAKE_USER_AGENT : DEFAULT_USER_AGENT;
    }

    /**
     * Le flux lit la connexion ouverte : l'appelant doit le fermer.
     * 
     * @throws HttpException code 0 (cause = erreur reseau, ex. UnknownHostException) ou le statut HTTP s'il n'est
     *             pas 200
     */
    public static InputStream getUrlContent(String url) throws HttpException
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        request.setHeader("User-Agent", userAgent);

        HttpResponse response;
        try
        {
            response = client.execute(request);
        }
        catch (Exception e)
        {
            // pas de reseau, hote inconnu...
            throw new HttpException(e);
        }

        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() != 200)
        {
            client.getConnectionManager().shutdown();
            throw new HttpException(status);
        }
        try
        {
            return response.getEntity().getContent();
        }
        catch (IOException e)
        {
            throw new HttpException(e);
        }
    }
}
