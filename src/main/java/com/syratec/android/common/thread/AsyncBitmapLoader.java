/*
 * Puts the bitmap for a url into an ImageView. If Network reports the image cached, it is fetched
 * and set at once on the calling thread. Otherwise the view gets an optional placeholder and is
 * tagged with the url. A background task then looks the url up with Network.getMemoryCachedImage
 * and sets the result only if the view still carries that url.
 */
package com.syratec.android.common.thread;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.syratec.android.common.network.Network;

import java.util.concurrent.RejectedExecutionException;

public class AsyncBitmapLoader extends AsyncTask<String, Integer, Bitmap>
    {
    private ImageView iv;
    private String url;

    public static final void load(ImageView iv, String url, int placeholder)
        {
        if (!Network.isInCacheImage(iv.getContext(), url))
            {
            // retry until the executor accepts the task
            for (;;)
                {
                try
                    {
                    AsyncBitmapLoader task = new AsyncBitmapLoader();
                    task.iv = iv;
                    task.url = url;
                    // A placeholder id of 0 leaves the view's current drawable untouched.
                    if (placeholder != 0)
                        {
                        iv.setImageDrawable(iv.getResources().getDrawable(placeholder));
                        }
                    // Tagging before execute lets onPostExecute detect that the view was re-tagged
                    // for another url.
                    iv.setTag(url);
                    task.execute(url);
                    return;
                    }
                catch (RejectedExecutionException ree)
                    {
                    try
                        {
                        // Waits 100 ms before building a fresh task, so the caller blocks until
                        // the executor accepts one; an interrupt only shortens the wait.
                        Thread.sleep(100);
                        }
                    catch (InterruptedException e)
                        {
                        }
                    }
                }
            }
        else
            {
            Bitmap b = Network.getImage(iv.getContext(), url, null);
            iv.setImageBitmap(b);
            }
        }

    @Override
    protected Bitmap doInBackground(String... params)
        {
        String url = params[0];
        Bitmap result = Network.getMemoryCachedImage(iv.getContext(), url);
        return result;
        }

    @Override
    protected void onPostExecute(Bitmap b)
        {
        // A null result leaves the placeholder, or whatever the view showed, in place.
        if (b != null)
            {
            // the view may have been reused for another url meanwhile
            if (url.equals(iv.getTag()))
                {
                iv.setImageBitmap(b);
                }
            }
        }
    }
