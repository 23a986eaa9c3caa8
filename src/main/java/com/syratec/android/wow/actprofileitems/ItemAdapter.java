/*
 * Turns a character profile's items into list rows. The constructor copies the usable items into a
 * list of its own, and getCount, getItem and getItemId all index that list, so row positions never
 * match the profile's raw item array. getView inflates a cell_item row once, tags it with a Holder
 * that keeps the child views, and refills that holder each time the row is reused.
 */
package com.syratec.android.wow.actprofileitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowConstants;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<CharacterProfile.ItemOnProfile> items;
    private String baseUrl;
    private Context context;

    public ItemAdapter(Context context, CharacterProfile theChar) {
	super();
	// Read once here and put in front of every item's relative icon URL in Holder.fill.
	baseUrl = theChar.getBaseUrl();

	items = new ArrayList<CharacterProfile.ItemOnProfile>();
	for (CharacterProfile.ItemOnProfile i : theChar.getItems()) {
	    // skip empty entries and slots 4 and 19
	    if (i != null && i.getSlot() != Item.SLOT_SHIRT && i.getSlot() != Item.SLOT_TABARD) {
		items.add(i);
	    }
	}

	// Sets both the inflater and the context used for icon loading, so it must run before the
	// first getView.
	setContext(context);
    }

    public void setContext(Context context) {
	mInflater = LayoutInflater.from(context);
	this.context = context;
    }

    /**
     * The number of rows is the number of kept items.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
	return items.size();
    }

    /**
     * Returns the item shown at the given position.
     */
    public Object getItem(int position) {
	return items.get(position);
    }

    /**
     * Use the array index as a unique id.
     */
    public long getItemId(int position) {
	return position;
    }

    private int getChildViewHolderResourceId() {
	return R.layout.cell_item;
    }

    /**
     * class used to prevent unneeded findViewById
     * 
     */
    class Holder {
	private TextView nom;
	private TextView iLvl;
	private TextView enchant;
	private TextView emplacement;

	private ImageView icon;
	private ImageView frame;
	private View audit;

	/**
	 * Looks up each child view once per inflated row, so recycled rows skip findViewById.
	 */
	public Holder(View v) {
	    nom = (TextView) v.findViewById(R.id.cell_item_name);
	    iLvl = (TextView) v.findViewById(R.id.cell_item_ilvl);
	    enchant = (TextView) v.findViewById(R.id.cell_item_enchant);
	    emplacement = (TextView) v.findViewById(R.id.cell_item_emplacement);

	    icon = (ImageView) v.findViewById(R.id.cell_item_icon);
	    frame = (ImageView) v.findViewById(R.id.cell_item_frame);
	    audit = v.findViewById(R.id.cell_item_audit);
	}

	/**
	 * fills a child row with data from the given position
	 */
	public void fill(int childPosition) {
	    CharacterProfile.ItemOnProfile i = items.get(childPosition);

	    nom.setText(i.getName());
	    // The item's quality is used as an index into both ITEM_COLORS and PROFILE_FRAME_DRAWABLE.
	    // A value outside either array throws, and getView then catches and logs the error.
	    nom.setTextColor(nom.getResources().getColor(WowConstants.ITEM_COLORS[i.getQuality()]));
	    // Concatenating with "" passes text rather than an int, because TextView.setText(int)
	    // would treat the number as a string resource id.
	    iLvl.setText("" + i.getiLevel());
	    enchant.setText(i.getEnhancements());
	    if (i.getSlotName() != null) {
		emplacement.setText(i.getSlotName().toUpperCase());
	    }

	    String iconUrl = baseUrl + i.getIconUrl();
	    icon.setImageBitmap(Wow.getIconBitmap(context, iconUrl));
	    frame.setImageResource(WowConstants.PROFILE_FRAME_DRAWABLE[i.getQuality()]);
	    // GONE, unlike INVISIBLE, also frees the marker's space in the row.
	    audit.setVisibility(i.isAudit() ? View.VISIBLE : View.GONE);

	}
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int childPosition, View convertView, ViewGroup parent) {
	try {
	    Holder holder;

	    // Without a recycled view, a row is inflated and its Holder is stored as the tag.
	    // Otherwise the holder saved earlier is reused, which relies on every recycled view coming
	    // from this adapter.
	    if (convertView == null) {
		convertView = mInflater.inflate(getChildViewHolderResourceId(), null);
		holder = new Holder(convertView);
		convertView.setTag(holder);
	    } else {
		holder = (Holder) convertView.getTag();
	    }

	    holder.fill(childPosition);
	} catch (Exception e) {
	    CLog.e(e);
	}
	return convertView;
    }

}
