/*
 * List adapter base that either reuses the recycled row view or inflates the layout the subclass
 * names. It then hands the row, its item and its position to the subclass's fillView to populate.
 * Subclasses supply the layout id and the fill logic; item lookup comes from the BaseAdapter
 * methods they implement.
 */
package com.syratec.android.common.loadable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractLoadableAdapter<T extends AbstractLoadable> extends BaseAdapter
{
    /**
     * Created lazily from the first parent's context and kept for every later inflation.
     */
    private LayoutInflater mInflater;

    public View getView( int position, View convertView, ViewGroup parent )
    {
        Context context = parent.getContext();

        View view;

        if (convertView != null)
        {
            view = convertView;
        } else
        {
            if (this.mInflater == null)
                this.mInflater = LayoutInflater.from(context);
            // Inflated without a parent; the list view attaches the returned row itself.
            view = this.mInflater.inflate(getViewLayoutId(), null);
        }

        // Runs for recycled and new rows alike, so fillView must overwrite everything a previous
        // item may have set on the view.
        fillView(view, this.getItem(position), position);
        return view;
    }

    protected abstract int getViewLayoutId();

    protected abstract void fillView( View view, Object item, int position );

}
