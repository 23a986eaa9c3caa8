/*
 * Synchronous loader for a favourites list. It reads the ids flagged favourite in one category
 * from FavoriteUtil and adds the item the subclass builds from each id to the adapter, in whatever
 * order the preferences map yields the keys.
 */
package com.syratec.android.common.favorite;

import android.content.Context;

import com.syratec.android.common.fastlistview.AbstractItem;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.fastlistview.SynchronousDataLoader;

import java.util.List;

public abstract class FavoriteListLoader <T extends AbstractItem>extends  SynchronousDataLoader<T> {

	String category;
	Context context;

	public FavoriteListLoader(Context context, String category) {
		this.context=context;
		this.category=category;
 
	}
	public Context getContext(){
		return context;
	}
	@Override
	protected void loadInto(ItemAdapter<T> adapter) {
		List<Integer> favList = FavoriteUtil.getPreferateIdList(context,
				category);
		for (int i : favList) {
			T item = convertItem(i);
			adapter.add(item);
		}
	}
	protected abstract T convertItem(int  id);

}
