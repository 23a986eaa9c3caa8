/*
 * Bridges download callbacks to a typed ILoaderListener. downloadComplete parses the stream into
 * an item through the subclass's createFrom and stores it. postDownloadComplete, called after it,
 * hands that stored item to the listener, while failures go to loadFailed. Once cancel sets the
 * flag, none of the three callbacks does any further work. Subclasses start the download in load.
 */
package com.syratec.android.common.loadable;

import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.network.CLog;

import java.io.InputStream;

public abstract class AbstractLoadableLoader<T extends AbstractLoadable> implements DownloadUIThreadListener.IUIThreadDownloadListener
{
	private ILoaderListener<T> callback;

	private T loadedItem;

	/**
	 * Never reset, so a cancelled loader stays silent for good.
	 */
	private boolean isCancelled = false;

	protected AbstractLoadableLoader(ILoaderListener<T> listener)
	{
		this.callback = listener;
	}

	public final void downloadComplete(InputStream content, DownloadStat infos)
	{
		if (!this.isCancelled)
		{
			// Stored rather than delivered here; postDownloadComplete delivers it, which is why it
			// must follow this call.
			loadedItem = createFrom(content, infos);
		}
	}

	public final void postDownloadComplete(DownloadStat infos)
	{
		if (!this.isCancelled)
		{
			callback.loaded(loadedItem);
		}
	}

	public final void downloadFailed(Exception cause, DownloadStat infos)
	{
		if (!this.isCancelled)
		{
			try
			{
				callback.loadFailed(cause);
			} catch (Exception ex)
			{
				// Exceptions thrown by the listener are logged instead of propagating into the
				// download code.
				CLog.e("Exception in downloadFailed ! ", ex);
			}
		}
	}
	protected abstract T createFrom(InputStream content, DownloadStat infos);

	protected ILoaderListener<T> getCallback()
	{
		return callback;
	}

	public abstract void load();

	public void cancel()
	{
		this.isCancelled = true;
	}

}
