/*
 * Binds one row view: init and buildFrom run once when the adapter creates the row, fill each time
 * an item is shown in it.
 */
package com.syratec.android.common.fastlistview;

import android.content.Context;
import android.view.View;

public abstract class AbstractViewHolder<T extends AbstractItem>{
	public abstract void fill(T datas);
	public abstract void buildFrom(View itemView) ;
	public void init(Context context){}

}
