/*
 * Holds the list items and turns them into row views. Each new row is inflated from the set layout
 * and gets a fresh holder instance, stored in the view's tag, so recycled rows reuse it. The
 * setters or configure must run before the list asks for views. The posting methods apply a change
 * on the Handler's thread and then notify the list.
 */
package com.syratec.android.common.fastlistview;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.syratec.android.common.network.CLog;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter<T extends AbstractItem> extends BaseAdapter
		implements ListAdapter {
	/**
	 * add and both remove methods change this list directly and send no change notice; only the
	 * posting methods notify.
	 */
	private List<T> data = new ArrayList<T>();
	private LayoutInflater mInflater;
	private Class<? extends AbstractViewHolder<T>> mHolderClass;
	private int mLayoutId;
	private Handler handler;

	protected void setHolderClass(Class<? extends AbstractViewHolder<T>> holderClass) {
		this.mHolderClass = holderClass;
	}

	protected void setLayoutId(int layoutId) {
		this.mLayoutId = layoutId;
	}

	protected void setActivity(Activity context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void configure(Activity context,
			Class<? extends AbstractViewHolder<T>> holderClass, int layoutId) {
		setActivity(context);
		setHolderClass(holderClass);
		setLayoutId(layoutId);
		setHandler(new Handler());
	}

	public final void add(T ch) {
		data.add(ch);
	}

	public final void remove(T ch) {
		data.remove(ch);
	}

	public final void remove(int pos) {
		data.remove(pos);
	}

	public int getCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier item is removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractViewHolder<T> holder;

		if (convertView == null) {
			convertView = mInflater.inflate(this.mLayoutId, parent, false);
			try {
				// The holder class needs an accessible no-argument constructor. If creating it
				// fails, the error is logged and null is returned for the row.
				holder = mHolderClass.newInstance();
				holder.init(parent.getContext());
			} catch (IllegalAccessException e) {
				CLog.e(e);
				return null;
			} catch (InstantiationException e) {
				CLog.e(e);
				return null;
			}

			holder.buildFrom(convertView);

			convertView.setTag(holder);
		} else {
			// A recycled view already carries the holder set below, so only fill runs again.
			holder = (AbstractViewHolder<T>) convertView.getTag();
		}

		T item = data.get(position);
		holder.fill(item);

		return convertView;
	}

	public void addDataFromThread(final T item) {
		// The Runnable runs later on the Handler's thread, so the item is in the adapter only
		// after that, not when this method returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				ItemAdapter.this.add(item);
				ItemAdapter.this.notifyDataSetChanged();
			}
		});
	}

	public void clearDataFromThread() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ItemAdapter.this.data.clear();
				ItemAdapter.this.notifyDataSetChanged();
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
