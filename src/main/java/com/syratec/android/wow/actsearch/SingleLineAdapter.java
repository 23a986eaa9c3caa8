/*
 * A list adapter that always reports one row, showing the icon and text given to its constructor.
 * getView reuses a recycled view through the holder kept in its tag and inflates cell_single only
 * when no view is passed in.
 */
package com.syratec.android.wow.actsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;

public class SingleLineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap icon;
	private String text;

	public SingleLineAdapter(Context context, Bitmap icon, String text) {
		mInflater = LayoutInflater.from(context);
		this.icon = icon;
		this.text = text;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// The single row carries no data object, so the item is an empty string and the id is 0.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception is logged and convertView is still returned, which is null if inflation
		// itself failed.
		try {
			ListViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(getViewHolderResourceId(), null);
				viewHolder = makeHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			fillHolder(viewHolder, position);
		} catch (Exception e) {
			CLog.e(e);
		}
		return convertView;
	}

	private void fillHolder(ListViewHolder viewHolder, int position) {
		viewHolder.icon.setImageBitmap(icon);
		viewHolder.text.setText(text);
	}

	private ListViewHolder makeHolder(View convertView) {
		return new ListViewHolder(convertView);
	}

	private int getViewHolderResourceId() {
		return R.layout.cell_single;
	}

	/**
	 * Caches the findViewById results so a recycled row is filled without searching the view tree
	 * again.
	 */
	private static class ListViewHolder {
		ImageView icon;
		TextView text;

		public ListViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.cell_icon);
			text = (TextView) convertView.findViewById(R.id.cell_text);
		}
	}
}
