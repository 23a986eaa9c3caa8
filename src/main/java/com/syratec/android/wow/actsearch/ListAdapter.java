/*
 * Shows character search results as list rows. Each row displays class, race, realm and level text
 * together with a portrait from the IPortraitProvider; when there is no portrait, a bundled
 * faction emblem is used instead. Rows are inflated once and then reused through a ListViewHolder
 * kept in the view's tag. setContext loads the inflater and the two emblem bitmaps and is called
 * by the constructor, so these are ready before any getView. The showName flag picks between a
 * name-first layout and a class-first layout.
 */
package com.syratec.android.wow.actsearch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.wow.metier.CharacterSearch;

public class ListAdapter extends BaseAdapter {
    private CharacterSearch list;
    private LayoutInflater mInflater;
    private Bitmap hordePortrait;
    private Bitmap alliancePortrait;
    private Context context;

    private IPortraitProvider portraits;

    /**
     * Read on every fillHolder call, so a change applies to rows as they are drawn next.
     */
    private boolean showName = false;

    public static interface IPortraitProvider {

	/**
	 * A null return means no image is available yet, and fillHolder then uses the faction emblem.
	 */
	Bitmap getPortraitOrAlt(CharacterSearch.Character character);
    }

    public ListAdapter(Context context, IPortraitProvider portraits, CharacterSearch list) {
	this.portraits = portraits;
	this.list = list;
	setContext(context);
    }

    public void setContext(Context context) {
	mInflater = LayoutInflater.from(context);
	// Keeps the application context rather than the given one, so code holding the adapter's
	// context does not keep an activity alive.
	this.context = context.getApplicationContext();
	Resources resources = context.getResources();

	// Both resources must be bitmap drawables, or this cast fails inside setContext.
	hordePortrait = ((BitmapDrawable) resources.getDrawable(R.drawable.guild_horde)).getBitmap();
	alliancePortrait = ((BitmapDrawable) resources.getDrawable(R.drawable.guild_alliance)).getBitmap();
    }
    
    public Context getContext() {
	return this.context ;
    }

    private int getViewHolderResourceId() {
	return R.layout.cell_char_list;
    }

    public int getCount() {
	return list.size();
    }

    public Object getItem(int position) {
	return list.get(position);
    }

    /**
     * The id is just the position, so it identifies a row only within the current list.
     */
    public long getItemId(int position) {
	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

	try {
	    ListViewHolder holder;

	    if (convertView == null) {
		convertView = mInflater.inflate(getViewHolderResourceId(), null);
		holder = makeHolder(convertView);
		convertView.setTag(holder);
	    } else {
		holder = (ListViewHolder) convertView.getTag();
	    }
	    fillHolder(holder, position);
	} catch (Exception e) {
	    CLog.e(e);
	}

	return convertView;
    }

    private ListViewHolder makeHolder(View convertView) {
	return new ListViewHolder(convertView);
    }

    private void fillHolder(ListViewHolder holder, int position) {
	CharacterSearch.Character character = list.get(position);

	// In name mode, the first line holds the name and the second holds "class race (level)", for
	// example "Mage Human (80)". The second label is hidden and cleared, because that line no
	// longer shows a bare level.
	if (showName) {
	    holder.classe.setText(character.getName());
	    holder.realm.setText(character.getRealm());
	    holder.level.setText(String.format("%s %s (%s)", character.getClasse(), character.getRace(), character.getLevel()));
	    holder.label2.setVisibility(View.INVISIBLE);
	    holder.label2.setText("");
	    holder.label3.setVisibility(View.VISIBLE);

	} else {
	    // In the default mode, class and race are separated by four spaces and the second line
	    // reads, for example, "Level 80". The level label is re-translated and shown again,
	    // because a recycled row may have been used in name mode.
	    String firstLine = character.getClasse() + "    " + character.getRace();
	    holder.classe.setText(firstLine);
	    holder.realm.setText(character.getRealm());
	    holder.level.setText("Level " + character.getLevel());
	    holder.label2.setText(WTr.getTranslationOf(holder.label2.getContext(), "level"));
	    holder.label2.setVisibility(View.VISIBLE);
	    holder.label3.setVisibility(View.VISIBLE);
	}

	Bitmap portrait = portraits.getPortraitOrAlt(character);
	if (portrait == null) {

	    // put default faction logo
	    if (character.getFactionId() == 0) {
		portrait = alliancePortrait;
	    } else {
		portrait = hordePortrait;
	    }
	}
	holder.icon.setImageBitmap(portrait);

    }

    public void setShowName(boolean b) {
	showName = b;
    }

    /**
     * Static, so holders keep no reference to the adapter; fillHolder reaches the fields directly.
     */
    private static class ListViewHolder {
	TextView classe;
	TextView level;
	TextView realm;
	ImageView icon;
	TextView label2;
	TextView label3;

	public ListViewHolder(View convertView) {
	    classe = (TextView) convertView.findViewById(R.id.char_cell_firstLine);
	    level = (TextView) convertView.findViewById(R.id.char_cell_secondLine);
	    realm = (TextView) convertView.findViewById(R.id.char_cell_thirdLine);
	    icon = (ImageView) convertView.findViewById(R.id.char_cell_icon);
	    label2 = (TextView) convertView.findViewById(R.id.label_secondLine);
	    // Labels are translated when a row is inflated; label2 is set again whenever it is shown.
	    label2.setText(WTr.getTranslationOf(convertView.getContext(), "level"));
	    label3 = (TextView) convertView.findViewById(R.id.label_thirdLine);
	    label3 = (TextView) convertView.findViewById(R.id.label_thirdLine);
	    label3.setText(WTr.getTranslationOf(convertView.getContext(), "realmcolon"));
	}
    }

}
