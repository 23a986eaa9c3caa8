/*
 * Runs one HTTP GET, or a form-encoded POST when parameters are given, on the shared ThreadPool
 * and hands the response body stream to an IDownloadListener. Static helpers build a Downloader or
 * CachedDownloader, set a cookie or user agent on its RequestParameter, and pass it to
 * startDownload, which sets the accept-language and queues it. run obtains the stream through
 * getDownloadedStream and reports errors through launchFailed, which subclasses reuse. run and
 * launchFailed check ProcessManager.interrupted() before calling the listener and skip the call
 * when it reports true.
 */
package com.syratec.android.common.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.RequestParameter;
import com.syratec.android.common.network.exception.HttpException;
import com.syratec.android.common.thread.ProcessManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpProcessor;

public class Downloader implements Runnable
{
    /**
     * Request settings applied to the request in getDownloadedStream; the static helpers set a
     * cookie or user agent here before startDownload.
     */
    RequestParameter pars = new RequestParameter();

    private String url;
    IDownloadListener listener;
    /**
     * Created once per Downloader and passed to every listener call for that download.
     */
    DownloadStat stats;

    /**
     * Null selects GET; a list, even an empty one, selects POST.
     */
    List<NameValuePair> params = null;

    protected Downloader(String url , IDownloadListener listener)
    {
        this.url = url;
        this.listener = listener;
        this.stats = new DownloadStat(this);
    }
    
    protected Downloader(String url, List<NameValuePair> params, IDownloadListener listener)
    {
        this.url = url;
        this.listener = listener;
        this.params = params;
        this.stats = new DownloadStat(this);
    }

    @Override public void run()
    {
        try
        {
            InputStream is = getDownloadedStream();
            // The stream is handed over unread and isn't closed here; the listener has to read and
            // close it.
            if ( !ProcessManager.interrupted() )
            {
                stats.setNoCache();
                listener.downloadComplete(is,stats);
            }
        }
        catch (Exception e)
        {
            // Exceptions thrown by the listener's downloadComplete land here too and are reported
            // as failures of the download.
            launchFailed(e);
        }
    }

    /**
     * Envoie un signal URL KO.
     * Si l'erreur originale est de type HttpException<br>
     * On remonte la Throwable d'origine plutot que la Ntwork err
     * @param e
     */
    protected void launchFailed(Exception e)
    {
        Exception cause = e;
        // When the HttpException wraps a cause, such as the exception from client.execute, that
        // cause is reported instead. A non-Exception Throwable such as an Error is wrapped in a
        // RuntimeException so the listener's signature still fits.
        if ( e instanceof HttpException && ((HttpException)e).getCause() != null )
        {
            Throwable t = ((HttpException)e).getCause();
            if ( t instanceof Exception )
            {
                cause = (Exception)t;
            }
            else
            {
                cause = new RuntimeException(t);
            }
        }
        try
        {
            if (!ProcessManager.interrupted())
            {
                listener.downloadFailed(cause, stats);
            }
        }
        catch (Exception ex)
        {
            // Android throws CalledFromWrongThreadException when a view is touched off the UI
            // thread. The listener runs on a pool thread, so this logs a hint to wrap it in
            // DownloadUIThreadListener.
            if (ex.getClass().getName().contains("CalledFromWrongThread"))
            {
                CLog.e("Il faut utiliser DownloadUIThreadListener !", ex);
            }
            else
            {
                CLog.e(ex);
            }
        }

    }

    /**
     * Retourne le flux resultant du telechargement
     * 
     * @return Le stream resultant
     * @throws UnsupportedEncodingException
     * @throws HttpException
     */
    protected InputStream getDownloadedStream() throws UnsupportedEncodingException , HttpException
    {
        // Each call builds its own client, and the override removes every response interceptor
        // from the default processor; gzip bodies are unwrapped by hand further down.
        HttpClient client = new DefaultHttpClient()
        {
            protected org.apache.http.protocol.BasicHttpProcessor createHttpProcessor()
            {
                BasicHttpProcessor custom = super.createHttpProcessor();
                custom.clearResponseInterceptors();
                return custom;
            };
        };
        HttpUriRequest request;
        if ( params == null )
        {
            request = new HttpGet(url);
        }
        else
        {
            HttpPost post = new HttpPost(url);
            // Parameters are form-encoded as UTF-8, which is where UnsupportedEncodingException
            // can come from.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request = post;
        }

        // On applique les parametres de la requete
        pars.configure(request);

        HttpResponse response;
        InputStream stream;
        // An interruption before sending skips the request and returns null without contacting the
        // server.
        if ( ProcessManager.interrupted() )
        {
            stream = null;
        }
        else
        {
            try
            {
                response = client.execute(request);
            }
            catch (Exception e)
            {
                client.getConnectionManager().shutdown();
                throw new HttpException(e);
            }
            if (!ProcessManager.interrupted())
            {
                StatusLine status = response.getStatusLine();
                // Only exactly 200 is accepted; a 204, 206 or 304 is treated as an error just like
                // a 404.
                if (status.getStatusCode() != 200)
                {
                    CLog.e("Status Code ",
                                    status.getStatusCode()
                                    + " on "
                                    + url);
                    client.getConnectionManager().shutdown();
                    throw new HttpException(url, status);
                }

                Header[] encs = response.getHeaders("Content-Encoding");
                boolean isGzip = false;
                // Any Content-Encoding header whose value contains gzip switches on decompression;
                // a value of "x-gzip" matches too.
                for( Header enc : encs )
                {
                    if ( enc.getValue().contains("gzip") )
                    {
                        isGzip = true;
                    }
                }

                HttpEntity entity = response.getEntity();
                try
                {
                    // On this path the client is left open, since the returned stream is read from
                    // its connection after this method returns.
                    stream = isGzip ? new GZIPInputStream(entity.getContent()) : entity.getContent();
                }
                catch (IOException e)
                {
                    // An IOException while opening the body escapes as an unchecked
                    // RuntimeException, which run still catches and reports.
                    throw new RuntimeException(e);
                }
            }
            else
            {
                client.getConnectionManager().shutdown();
                stream = null;
            }
        }
        // Null is returned only on the interrupted paths.
        return stream;
    }

    protected IDownloadListener getListener()
    {
        return listener;
    }

    protected void setListener(IDownloadListener listener)
    {
        this.listener = listener;
    }

    protected String getUrl()
    {
        return url;
    }

    public static void get(String url , IDownloadListener listener)
    {
        Downloader runner = new Downloader(url, listener);
        startDownload(runner);
    }

    /**
     * Fire-and-forget GET: EmptyListener drains and closes the body and only logs a failure.
     */
    public static void get(String url)
    {
        get(url, new EmptyListener(url));
    }

    public static void get(String url , String cookie , IDownloadListener listener)
    {
        Downloader runner = new Downloader(url, listener);
        runner.pars.setCookie(cookie);
        startDownload(runner);
    }

    public static void getWithFakeUserAgent(String url , IDownloadListener listener)
    {
        Downloader runner = new Downloader(url, listener);
        runner.pars.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)");
        startDownload(runner);
    }

    public static void getCachedNoFakeAgent(Context context , String url , long expirationInSecond ,
            IDownloadListener listener)
    {
        Downloader runner = new CachedDownloader(context, expirationInSecond, url, listener);
        startDownload(runner);
    }
    
    public static void getCachedPost(Context context, String url, List<NameValuePair> params, long expirationInSecond, IDownloadListener listener)
    {
        Downloader runner = new CachedDownloader(context, expirationInSecond, url, params, listener);
        startDownload(runner);
    }

    public static void getCachedNoFakeAgent(Context context , String url , long expirationInSecond)
    {
        getCachedNoFakeAgent(context, url, expirationInSecond, new EmptyListener(url));
    }

    public static void getCached(Context context , String url , String cookie , long expirationInSecond)
    {
        getCached(context, url, cookie, expirationInSecond, new EmptyListener(url));
    }

    public static void getCached(Context context , String url , String cookie , long expirationInSecond ,
            IDownloadListener listener)
    {
        Downloader runner = new CachedDownloader(context, expirationInSecond, url, listener);
        runner.pars.setCookie(cookie);
        startDownload(runner);
    }

    public static void getCachedWithFakeAgent(Context context , String url , long expirationInSecond)
    {
        getCachedWithFakeAgent(context, url, expirationInSecond, new EmptyListener(url));
    }

    public static void getCachedWithFakeAgent(Context context , String url , long expirationInSecond ,
            IDownloadListener listener)
    {
        Downloader runner = new CachedDownloader(context, expirationInSecond, url, listener);
        runner.pars.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)");
        startDownload(runner);
    }

    public static void getBitmap(Context context , String url , AbstractDownloadBitmapListener listener)
    {
        BitmapCache cache = BitmapCache.getInstance();
        Bitmap bitmap = cache.get(url);
        if ( bitmap != null )
        {
            // A hit calls back at once on the caller's thread with a null DownloadStat, so
            // listeners must accept null infos.
            listener.downloadComplete(bitmap,null);
        }
        else if ( !cache.isLoading(url) )
        {
            // Setting url lets the listener store the bitmap, or clear the loading marker, under
            // this key. While a URL is loading, further calls for it return without ever calling
            // their listener.
            listener.url = url;
            cache.load(url);
            // 2592000 * 12 gives an expiration of 31,104,000 seconds.
            Downloader runner = new CachedDownloader(context, 2592000 * 12, url, listener);
            startDownload(runner);
        }

    }
    
    public static void post(String url, List<NameValuePair> params, IDownloadListener listener)
    {
        Downloader runner = new Downloader(url, params, listener);
        startDownload(runner);
    }

    protected static void startDownload(Downloader runner)
    {
        // Every helper goes through here, so each request carries the fr and fr_fr accept-language
        // values.
        runner.pars.setAcceptLanguage("fr","fr_fr");
        ThreadPool.getInstance().add(runner);
    }

    private static class EmptyListener implements IDownloadListener
    {
        private byte [] dev_null = new byte[512];
        String url;
        
        EmptyListener(String url)
        {
            this.url = url;
        }

        public void downloadComplete(InputStream content , DownloadStat infos)
        {
            try
            {
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes would
                // also stop it.
                while ( content.read(dev_null, 0, dev_null.length) > 0 ) {}
                content.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

        public void downloadFailed(Exception cause , DownloadStat infos)
        {
            CLog.e("Downloader::EmptyListener : url KO", url);
        }
    }
}
