/*
 * Base list screen. A subclass's configure must call configureCallback to supply the holder class,
 * loader and two layout ids. onCreate then builds an ItemAdapter from them, attaches it to the
 * list with id android.R.id.list and starts the loader. The loader reports back through
 * onDataLoaded or onDataError, which stop it, hide the title-bar spinner and apply a pending
 * selection or show the error. Pausing, stopping or clicking an item cancels loading.
 */
package com.syratec.android.common.fastlistview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syratec.android.common.network.CLog;

public abstract class AbstractListActivity<T extends AbstractItem> extends
		Activity implements AdapterView.OnItemClickListener,
		DataLoader.DataListener {

	private ItemAdapter<T> mAdapter;
	private ListView listView;
	private DataLoader<T> loader;
	private Class<? extends AbstractViewHolder<T>> holderClass;
	private int itemViewLayoutId;
	private int activityLayoutId;
	/**
	 * List position to scroll to when the next load ends; -1 means none, and it is reset after
	 * every successful load.
	 */
	private int selectionAfterLoading = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			configure();
			
			// configureCallback is the only place that sets holderClass, so null here means
			// configure never called it.
			if (holderClass == null)
				throw new RuntimeException(
						"La méthode configure doit appeler configureCallback !");
			// The window feature has to be requested before setContentView, or Android refuses it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(activityLayoutId);
			
			this.mAdapter = new ItemAdapter<T>();
			this.mAdapter.setActivity(this);
			this.mAdapter.setHolderClass(holderClass);
			this.mAdapter.setLayoutId(itemViewLayoutId);
			// onCreate runs on the main thread, so this Handler posts adapter changes made by
			// loader threads back to that thread.
			this.mAdapter.setHandler(new Handler());
			listView = (ListView) findViewById(android.R.id.list);
			listView.setOnItemClickListener(this);
			listView.setAdapter(mAdapter);
			loadData();
		} catch (Exception e) {
			// Setup failures, including the missing configureCallback call, are only logged.
			CLog.e(e);
		}
	}

	private void loadData() {
		setProgressBarIndeterminateVisibility(true);

		loader.setListener(this);
		loader.setAdapter(mAdapter);
		loader.startLoading();
	}

	protected abstract void configure();

	public ListView getListView() {
		return listView;
	}

	public void selectAfterLoading(int selection) {
		this.selectionAfterLoading = selection;
	}

	public ItemAdapter<T> getItemAdapter() {
		return mAdapter;
	}

	@Override
	protected void onStop() {
		try {
			if (isLoading())
				loader.cancelLoading();
			setProgressBarIndeterminateVisibility(false);
			super.onStop();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	public boolean isLoading() {
		return loader.isLoading();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		loader.cancelLoading();
	}

	protected void onPause() {
		try {
			loader.cancelLoading();
			setProgressBarIndeterminateVisibility(false);
			super.onPause();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	protected void configureCallback(
			Class<? extends AbstractViewHolder<T>> holderClass,
			DataLoader<T> callback, int itemViewLayoutId, int activityLayoutId) {
		this.holderClass = holderClass;
		this.loader = callback;
		this.itemViewLayoutId = itemViewLayoutId;
		this.activityLayoutId = activityLayoutId;

	}

	public void reloadXmlDatas(boolean clearBefore) {
		// A reload request is ignored while the loader reports it is still busy.
		if (!isLoading()) {
			if (clearBefore)
				mAdapter.clearDataFromThread();
			loadData();
		}
	}

	@Override
	public void onDataLoaded() {
		loader.cancelLoading();
		setProgressBarIndeterminateVisibility(false);
		// For example, selectAfterLoading(5) before a reload scrolls to row 5 once the data
		// arrive, then the value returns to -1.
		if (selectionAfterLoading >= 0)
			getListView().setSelection(selectionAfterLoading);
		selectionAfterLoading = -1;
	}

	@Override
	public void onDataError() {
		loader.cancelLoading();
		setProgressBarIndeterminateVisibility(false);
		// The same text becomes the window title and a toast; subclasses override getErrorMessage
		// to change it.
		setTitle(getErrorMessage());
		Toast.makeText(this, getErrorMessage(), 2000).show();

	}
	protected String getErrorMessage(){
		return "Error while loading data.";
	}
	public ItemAdapter<T> getAdapter() {
		return mAdapter;
	}

}
