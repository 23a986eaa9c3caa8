/*
 * Header adapter for the dungeon list. Each Integer group key becomes a cell_donjon_group row
 * showing an expansion name and icon. Keys 0 to 3 map to a fixed name and drawable; any other key
 * shows "-".
 */
package com.syratec.android.wow.actdonjonlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.adapter.AbstractGenericListAdapter;
import com.syratec.android.wow.R;

import java.util.List;

public class ExpansionAdapter extends AbstractGenericListAdapter<Integer> {
    
    /**
     * @param context
     * @param infos
     */
    public ExpansionAdapter(Context context, List<Integer> infos) {
        // The base adapter inflates this layout for each header row.
        super(context, infos, R.layout.cell_donjon_group);
    }

    /**
     * 
     * @see com.syratec.android.common.adapter.AbstractGenericListAdapter#createHolder(android.view.View)
     */
    @Override
    protected AbstractGenericListAdapter.Holder<Integer> createHolder(View convertView) {
        AbstractGenericListAdapter.Holder<Integer> res = new Holder(convertView);
        return res;
    }

    class Holder extends AbstractGenericListAdapter.Holder<Integer> {
        private TextView nom;
        private ImageView icon;

        /**
         * @param v
         */
        public Holder(View v) {
            this.nom = (TextView) v.findViewById(R.id.cell_donjon_group_name);
            this.icon = (ImageView) v.findViewById(R.id.cell_donjon_group_icon);
        }

        /**
         * 
         * @see com.syratec.android.common.adapter.AbstractGenericListAdapter.Holder#fill(java.lang.Object)
         */
        @Override
        protected void fill(Integer d) {
            String name = "-";
            // The switch unboxes the key, so a null key throws NullPointerException. For a key
            // outside 0 to 3 the icon is not set, so the view keeps whatever it showed before.
            switch (d) {
            case 0:
                name="Classic";
                this.icon.setImageResource(R.drawable.icon_wowclassic);
                break;
            case 1:
                name="Burning Crusade";
                this.icon.setImageResource(R.drawable.icon_bc);
                break;
            case 2:
                name="Wrath of the Lich King";
                this.icon.setImageResource(R.drawable.icon_wotlk);
                break;
            case 3:
                name="Cataclysm";
                this.icon.setImageResource(R.drawable.icon_cataclysm);
                break;
            }
            this.nom.setText(name);
        }
    }

}
