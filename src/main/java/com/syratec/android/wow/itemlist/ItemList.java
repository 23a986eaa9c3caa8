/*
 * Adapts a growing, synchronized list of Item objects to a ListView. The loading thread appends
 * items and fetches their icons, and each change is posted through the LoadTask to the UI thread.
 * There, notifyDataSetChanged copies the list size into the count the view reads. Rows come from
 * the cell_item_list layout through a ViewHolder and are coloured by rarity and labelled with
 * translated text. A separate one-row adapter takes over when no stream can be opened. The type
 * and subtype filters read from the XML are kept for callers.
 */
package com.syratec.android.wow.itemlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemList extends BaseAdapter implements ListAdapter {
	
	/**
	 * Synchronized because the loading thread adds items while the UI thread reads them in
	 * getView.
	 */
	private List<Item> data = Collections.synchronizedList(new ArrayList<Item>());

	/**
	 * Rows the list view was told of: the size of data at the last notifyDataSetChanged, on the
	 * UI thread.
	 */
	private int count;

	private Context context;

	private LayoutInflater mInflater;

	private ItemListActivity.LoadTask loader;

	private String type;
	private String subType;

	/**
	 * Must run before any row is built, because getView and NoNetwork inflate with mInflater and
	 * translations use context. The inflater keeps the given context, while only the application
	 * context is stored.
	 */
	public void setContext(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context.getApplicationContext();
	}

	public void setLoader(ItemListActivity.LoadTask task) {
		loader = task;
	}

	/**
	 * Called by the SAX handler on the loading thread. Each add posts a progress update, so rows
	 * appear while parsing continues.
	 */
	public void add(Item ch) {
		data.add(ch);
		if (loader != null) {
			loader.notifyListChanged(this);
		}
	}

	/**
	 * Runs on the loading thread after parsing has finished. When Network.getImage returns null,
	 * the bitmap_error drawable is used instead. An update is posted after every icon, so rows
	 * redraw as their images arrive.
	 */
	public void loadIcons(Context context) {
		for (Item newItem : data) {
			final String iconURL = Wow.computeItemUrl(newItem.getIcon());

			final Bitmap bitmap = Network.getImage(context, iconURL);
			Bitmap newIcon = null;
			if (bitmap == null) {
				BitmapDrawable errorBitmapDrawable = (BitmapDrawable) context
						.getResources().getDrawable(R.drawable.bitmap_error);
				newIcon = errorBitmapDrawable.getBitmap();
			} else {
				newIcon = bitmap;
			}
			newItem.setImage(newIcon);
			newItem.setImageUrl(iconURL);
			if (loader != null) {
				loader.notifyListChanged(this);
			}
		}
	}

	/**
	 * Returns the UI-side count rather than data.size(), so the view never asks for rows it has
	 * not been notified of.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Items parsed so far, for the loading thread.
	 */
	public int getLoadedCount() {
		return data.size();
	}

	/**
	 * Runs on the UI thread, so the list view sees a new count only along with its notification.
	 */
	@Override
	public void notifyDataSetChanged() {
		count = data.size();
		super.notifyDataSetChanged();
	}

	public Item getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position doubles as the id, which stays consistent because items are only appended.
	 */
	public long getItemId(int position) {
		return position;
	}
	static class ViewHolder {
		TextView name;
		TextView level;
		TextView reqLevel;
		TextView source;
		ImageView icon;
		ColorStateList nameColors;
	}

	/**
	 * Besides the rarity lookups in fillHolder, index 0 colours translated source text and index 2
	 * colours area names.
	 */
	private static final int[] rareColor = new int [] {
		Color.BLACK,
		Color.parseColor("#007100"),
		Color.parseColor("#004184"),
		Color.parseColor("#5a1c8c"),
		Color.parseColor("#ff6a00"),
		Color.parseColor("#ff6a00"),
		};

	private static final String TRANSLATION_PREFIX = "armory.searchColumn.";


	/**
	 * Reuses the recycled row's ViewHolder, so the view lookups and label translations in
	 * makeHolder run once per inflated row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_item_list, null);
			holder = makeHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Retrieve the character holder
			holder = (ViewHolder) convertView.getTag();
		}
		Item character = data.get(position);
		
		fillHolder(holder, character);
		return convertView;
	}

	private void fillHolder(ViewHolder holder, Item character) {
		holder.level.setText(character.getItemLevel());
		holder.reqLevel.setText(character.getRequierdLevel());
		holder.name.setText(character.getName());
		// The item must have a numeric "rarity" attribute. Rarity 2 to 6 maps to indexes 1 to 5;
		// for example, rarity 4 uses rareColor[3]. Lower rarities use the layout's name color.
		int rarity = Integer.parseInt(character.get("rarity"));
		if(rarity>=2){
			holder.name.setTextColor(rareColor[rarity-1]);
		} else {
			holder.name.setTextColor(holder.nameColors);
		}
		
		// An areaName attribute takes precedence and is shown as is. Otherwise the source value
		// becomes a translation key: for example, a source of drop looks up
		// armory.searchColumn.drop.
		if(character.get("areaName")!=null){
			holder.source.setTextColor(rareColor[2]);
			holder.source.setText(character.get("areaName"));
		} else {
			final int nodrop = 0;
			holder.source.setTextColor(rareColor[nodrop]);
			final String trKey = TRANSLATION_PREFIX+character.getSource();
			holder.source.setText(WTr.getTranslationOf(context, trKey));
		}

		// The image stays null until loadIcons reaches this item, which leaves the icon blank.
		holder.icon.setImageBitmap(character.getImage());
	}

	private ViewHolder makeHolder(View convertView) {
		final ViewHolder holder;
		holder = new ViewHolder();
		holder.name = (TextView) convertView
				.findViewById(R.id.item_cell_firstLine);
		// Saves the layout's default name colours, so a row recycled from a rare item can be reset
		// for a rarity below 2.
		holder.nameColors = holder.name.getTextColors();
		holder.level = (TextView) convertView
				.findViewById(R.id.item_cell_secondLine);
		holder.reqLevel = (TextView) convertView
				.findViewById(R.id.item_cell_secondPrimeLine);
		holder.source = (TextView) convertView
				.findViewById(R.id.item_cell_thirdLine);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.item_cell_icon);
		
		TextView label = (TextView) convertView.findViewById(R.id.label_item_secondLine);
		label.setText(WTr.getTranslationOf(context,"armory.item-search.itemlevel"));
		label = (TextView) convertView.findViewById(R.id.label_item_secondPrimeLine);
		label.setText(WTr.getTranslationOf(context,"armory.item-search.requiredlevel"));
		label = (TextView) convertView.findViewById(R.id.label_item_thirdLine);
		label.setText(WTr.getTranslationOf(context,"armory.item-search.source"));
		
		return holder;
	}

	public android.widget.ListAdapter getNonetworkAdapter() {
		return new NoNetwork();
	}

	/**
	 * One-row adapter installed when the loader publishes a null list. It reuses makeHolder for
	 * the layout and labels, then fills the row with the no-network message, dashes and a fixed
	 * icon.
	 */
	public class NoNetwork extends BaseAdapter implements ListAdapter {

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return "";
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call and ignores convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final View newView = (View) mInflater.inflate(
					R.layout.cell_item_list, null);
			ViewHolder holder = makeHolder(newView);
			Resources resources = parent.getResources();
			holder.name.setText(resources.getString(R.string.message_no_network));
			holder.level.setText("-");
			holder.reqLevel.setText("-");
			holder.source.setText("-");
			Drawable bitmap = resources.getDrawable(R.drawable.no_network_icon);
			holder.icon.setImageDrawable(bitmap);
			return newView;
		}

	}

	public void setItemType(String value) {
		this.type=value;
	}

	public void setItemSubType(String value) {
		this.subType=value;
	}

	public String getSubType() {
		return this.subType;
	}

	
	public String getType() {
		return this.type;
	}

}
