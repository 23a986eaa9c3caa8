/*
 * Downloads one model-viewer file on a thread of its own and hands it to an IFileRequester. start
 * registers the file with the shared PreloadingState and starts an InnerThread, which calls run.
 * run builds the URL and calls load, and its finally calls requestDone, so the pending count drops
 * on every path. load reads through a CacheManager, gives the open stream to the requester,
 * commits or rolls back the cache, and reports the outcome to both the requester and
 * PreloadingState.
 */
package com.syratec.android.wow.toon2.loaders;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.toon2.preload.PreloadingState;
import com.syratec.android.wow.toon2.render.ToonRenderer;

import java.io.InputStream;
import java.util.concurrent.CancellationException;

/**
 * One thread per download.
 */
public class FileLoader {
    public static final int LOAD_MODEL = 1000;
    public static final int LOAD_ARMOR_OR_SIS_EXT = 1004;
    public static final int LOAD_DISPLAY_ID_FOR_NPC = 1006;
    public static final int LOAD_ARMOR_SIS = 1001;
    public static final int LOAD_HUMAN_NPC = 1002;
    public static final int LOAD_MONSTER_MODEL = 1007;
    public static final int LOAD_MUM_MODEL = 1008;
    public static final int LOAD_ANIMATION = 1005;

    public static final boolean THREADED = true;

    public static final String URL_BASE = "http://static.wowhead.com/modelviewer/";

    Context context;
    IFileRequester requester;
    private Thread thread;
    int id;
    String file;

    public FileLoader(Object context, int id, IFileRequester requester, String filename) {
        this.context = (Context) context;
        thread = new InnerThread();
        this.requester = requester;
        file = filename;
        // Any "/1111" in the path is collapsed to "/", so "a/1111b.m2" is fetched as "a/b.m2". The
        // requester and PreloadingState also see the rewritten name.
        if (file.contains("/1111")) {
            file = file.replace("/1111", "/");
        }
        this.id = id;
    }

    public void start() {
        PreloadingState.getInstance().addRequest(file);
        thread.start();
    }

    public void run() {
        try {
            // Only spaces are escaped: "x y.m2" becomes "x%20y.m2", and every other character goes
            // into the URL unchanged.
            String urlFile = file.replaceAll(" ", "%20");
            String url = URL_BASE + urlFile;
            
            load(url, true);
        } finally {
            PreloadingState.getInstance().requestDone(file);
        }

    }

    /**
     * Returns true only when the requester consumed the stream without throwing and the cache was
     * committed. A CancellationException only rolls back, and no failure is reported to the
     * requester or to PreloadingState.
     */
    private boolean load(String url, boolean tryAgain) {
        boolean ok = false;

        CacheManager cm = new CacheManager(context, 15552000 /* 180 days */);
        try {
            InputStream is = Network.readCacheThenUrl(url, null, cm);
            try {
                requester.requestComplete(id, is, file);
            } finally {
                // The stream is closed even when requestComplete throws; that exception then lands
                // in the catch below and counts as a failure.
                is.close();
            }
            cm.commit();
            PreloadingState.getInstance().requestOk(url);
            ok = true;
        } catch (CancellationException ex) {
            cm.rollback();
        } catch (Exception ex) {
            PreloadingState.getInstance().requestFailed(url);
            cm.rollback();
            // A 404 is recognised only by this text in the exception message. It is never retried,
            // and 404s for .anm files are not logged.
            if (ex.getMessage() != null && ex.getMessage().contains("404 (Not Found)")) {
                if (!url.endsWith(".anm")) {
                    CLog.e("FileLoader::404", "404 in WowHead : " + url);
                }
                requester.requestFailed(id);
            } else {
                CLog.e("Error loading 3D File", url, ex);
                // There is at most one retry, because the nested call passes false and builds a
                // fresh CacheManager. When cm.isUsed() is false, the error goes straight to
                // requestFailed.
                if (tryAgain && cm.isUsed()) {
                    ok = load(url, false);
                } else {
                    requester.requestFailed(id);
                }
            }
        }

        return ok;
    }

    class InnerThread extends Thread {
        @Override
        public void run() {
            try {
                FileLoader.this.run();
            } catch (OutOfMemoryError e) {
                ToonRenderer.notifyOutOfMemory();
            } catch (Exception e) {
                CLog.e(e);
            }
        }
    }
}
