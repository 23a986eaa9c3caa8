package com.syratec.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter d'une liste d'objets : chaque ligne est gonflee depuis le layout de cellule et garde son
 * Holder dans son tag.
 */
public abstract class AbstractGenericListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> objects;
	private int cellViewResId;

	/** Une liste nulle donne un adapter vide. */
	protected AbstractGenericListAdapter(Context context, List<T> objects, int cellViewResId) {
		this.context = context;
		this.objects = objects == null ? new ArrayList<T>() : objects;
		this.cellViewResId = cellViewResId;
	}

	public Context getContext() {
		return context;
	}

	public int getCount() {
		return objects.size();
	}

	public T getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(cellViewResId, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder<T>) convertView.getTag();
		}
		holder.fill(getItem(position));
		return convertView;
	}

	/** Cree le holder d'une nouvelle ligne. */
	protected abstract Holder<T> createHolder(View view);

	/** Vues d'une ligne, remplies pour chaque objet affiche. */
	public static abstract class Holder<T> {
		protected abstract void fill(T item);
	}
}
