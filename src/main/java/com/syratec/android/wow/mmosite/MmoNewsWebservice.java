/*
 * Starts the cached download of the news feed and sends the result into the given list adapter
 * through NewsDownloadListener.
 */
package com.syratec.android.wow.mmosite;

import android.content.Context;

import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.wow.mmosite.gallery.MmoNewsItem;

public class MmoNewsWebservice {

	private static final String BASE_URL = "http://app.newsfeed.example/getMmoNews.do";
	/**
	 * 20*60 = 1200, passed to Downloader.getCached as the cache expiration.
	 */
	private final static int EXPIRATION = 20*60;

	public static final void startAll(Context context, ItemAdapter<MmoNewsItem> adapter) {

		Downloader.getCached(context, BASE_URL, null, EXPIRATION, new DownloadUIThreadListener(new NewsDownloadListener(adapter)));

	}
}
