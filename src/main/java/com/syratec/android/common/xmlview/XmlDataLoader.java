/*
 * Feeds XML into the generic loading flow. startLoading creates a LoaderTask wired with this
 * loader's listener, adapter and handler class, then executes it with this loader, so the task
 * calls defineXmlInputStream on its background thread and closes the stream once parsing ends.
 */
package com.syratec.android.common.xmlview;

import com.syratec.android.common.fastlistview.AbstractItem;
import com.syratec.android.common.fastlistview.DataLoader;

import java.io.InputStream;

public abstract class XmlDataLoader<T extends AbstractItem> extends DataLoader<T> {
	private LoaderTask<T> loadTask = null;

	private Class<? extends AbstractItemSaxHandler<T>> saxHandlerClass;

	public XmlDataLoader(Class<? extends AbstractItemSaxHandler<T>> saxHandlerClass) {
		super();
		this.saxHandlerClass = saxHandlerClass;
	}

	protected abstract InputStream defineXmlInputStream();

	@Override
	protected void cancelLoading() {
		if (isLoading()) {
			loadTask.cancel();
		}
		loadTask = null;
	}

	@Override
	protected boolean isLoading() {
		return loadTask != null;
	}

	@Override
	protected void startLoading() {
		loadTask = new LoaderTask<T>();
		loadTask.setListener(getListener());
		loadTask.setAdapter(getAdapter());
		loadTask.setReaderClass(saxHandlerClass);
		loadTask.execute(this);
	}
}
