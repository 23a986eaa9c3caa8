/*
 * List adapter for dungeon rows built on the shared imaged adapter. Each cell_donjon row shows the
 * dungeon name and an icon. The holder passes the dungeon id as a string key to setImageBitmap.
 * obtainBitmap turns that key back into an integer, derives the icon name and URL through Donjon,
 * and fetches the bitmap with Network.getImage.
 */
package com.syratec.android.wow.actdonjonlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.adapter.AbstractGenericListAdapter;
import com.syratec.android.common.adapter.AbstractImagedAdapter;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.Donjon;

import java.util.List;

public class DonjonAdapter extends AbstractImagedAdapter<Donjon> {
    
    /**
     * @param context
     * @param infos
     */
    public DonjonAdapter(Context context, List<Donjon> infos) {
        // The base adapter is given this row layout and hands each inflated view to createHolder.
        super(context, infos, R.layout.cell_donjon);
    }

    /**
     * 
     * @see com.syratec.android.common.adapter.AbstractImagedAdapter#createHolder(android.view.View)
     */
    @Override
    protected AbstractGenericListAdapter.Holder<Donjon> createHolder(View convertView) {
        AbstractGenericListAdapter.Holder<Donjon> res = new Holder(convertView);
        return res;
    }

    /**
     * 
     * @see com.syratec.android.common.adapter.AbstractImagedAdapter#obtainBitmap(java.lang.String)
     */
    @Override
    protected Bitmap obtainBitmap(String id) {
        // The key must be the decimal text made in Holder.fill, for example "42" becomes 42 before
        // the icon name lookup. Any other text throws NumberFormatException.
        int donjonId = Integer.parseInt(id);
        String donjonIcon = Donjon.getIconName(donjonId);
        String url = Donjon.getIconFullUrl(donjonIcon);

        return Network.getImage(this.getContext(), url);
    }

    class Holder extends AbstractGenericListAdapter.Holder<Donjon> {
        private TextView nom;
        private ImageView icon;

        /**
         * @param v
         */
        public Holder(View v) {
            this.nom = (TextView) v.findViewById(R.id.cell_donjon_name);
            this.icon = (ImageView) v.findViewById(R.id.cell_donjon_icon);
        }

        /**
         * 
         * @see com.syratec.android.common.adapter.AbstractGenericListAdapter.Holder#fill(java.lang.Object)
         */
        @Override
        protected void fill(Donjon d) {
            // The numeric id is turned into text because the image key is a String; obtainBitmap
            // parses it back.
            DonjonAdapter.this.setImageBitmap(this.icon, Integer.toString(d.getId()), R.drawable.menu_bck);
            this.nom.setText(d.getName());
        }
    }

}
