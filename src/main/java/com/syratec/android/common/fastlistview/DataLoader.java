/*
 * Base for sources that fill an ItemAdapter. The activity sets the adapter and a listener before
 * calling startLoading, and the loader reports success or failure to that listener, which then
 * calls cancelLoading.
 */
package com.syratec.android.common.fastlistview;

public abstract class DataLoader<T extends AbstractItem> {
	private ItemAdapter<T> adapter;
	protected abstract void startLoading();
	protected abstract void cancelLoading();
	protected abstract boolean isLoading();
	public static interface DataListener {
		void onDataLoaded();
		void onDataError();
	}
	private DataListener listener; 
	public ItemAdapter<T> getAdapter() {
		return adapter;
	}
	public void setAdapter(ItemAdapter<T> adapter) {
		this.adapter = adapter;
	}
	protected void setListener(DataListener listener) {
		this.listener = listener;
	}
	protected DataListener getListener() {
		return listener;
	}

}
