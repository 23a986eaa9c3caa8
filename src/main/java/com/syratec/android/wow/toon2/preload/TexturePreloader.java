/*
 * Fetches one texture image on the caller's thread. start registers the request with
 * PreloadingState, run builds the URL and loads it, and requestDone in a finally balances the
 * count. load fetches the bitmap and recycles it at once. It adds the URL to the static set when
 * initTexturesAccounter has created it, then reports the outcome. getAllTextures returns that set,
 * which is null before initialisation.
 */
package com.syratec.android.wow.toon2.preload;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.toon2.render.ToonRenderer;

import java.util.HashSet;
import java.util.Set;

public class TexturePreloader {
    public static final int TYPE_LOAD_AND_ADD = 1;
    public static final int TYPE_LOAD_ONLY = 2;
    public static final int TYPE_PRELOAD = 3;

    private static final boolean USE_SYRATEC = false;
    private static final String URL_BASE = "http://models.example/";

    private final boolean THREADED;

    private static Set<String> textures;
    Context context;
    private Thread thread;
    String file;
    int id;

    public TexturePreloader(Object context, int id, String filename) {
        THREADED = false;
        this.context = (Context) context;
        file = filename;
        this.id = id;
    }

    public void start() {
        PreloadingState.getInstance().addRequest(file);
        run();
    }

    private void run() {
        String url = getFullUrl(file);

        try {
            load(url);
        } finally {
            PreloadingState.getInstance().requestDone(file);
        }
    }

    public static String getFullUrl(String filename) {
        String urlFile = filename.replaceAll(" ", "%20");

        // The base here is the literal, not URL_BASE; "a b.png" becomes textures/a%20b.png under
        // it.
        String url = String.format("%stextures/%s", "http://static.wowhead.com/modelviewer/", urlFile);
        return url;
    }

    protected void load(String url) {
        try {
            Bitmap temp = Network.getImage(context, url);
            // A null image throws here and is reported as failed.
            temp.recycle();
            if (textures != null) {
                textures.add(url);
            }
            // A URL ending in .png also raises PreloadingState's texture count.
            PreloadingState.getInstance().requestOk(url);
        } catch (Exception e) {
            PreloadingState.getInstance().requestFailed(url);
            CLog.e(e);
        }
    }

    class InnerThread extends Thread {
        @Override
        public void run() {
            try {
                TexturePreloader.this.run();
            } catch (OutOfMemoryError e) {
                ToonRenderer.notifyOutOfMemory();
            } catch (Exception e) {
                CLog.e(e);
            }

        }
    }

    /**
     * Logic.load calls this at the start of each run, replacing any earlier set.
     */
    public static void initTexturesAccounter() {
        textures = new HashSet<>();
    }

    public static Set<String> getAllTextures() {
        return textures;
    }
}
