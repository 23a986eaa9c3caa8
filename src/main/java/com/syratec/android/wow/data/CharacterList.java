/*
 * Adapts a list of characters and guilds for a list view. add() does not store anything: it passes
 * the entry to the listener's addData. Only addFromUI appends to the list and invalidates the
 * view. getView reuses or inflates a cell, then fillHolder picks a guild, character or
 * guild-member layout. When a character has no portrait, the generic one is shown and a download
 * starts; BitmapLoader stores the result and reports it through changeData. Call setContext before
 * any row is drawn, and setListener before add or any download completes.
 */
package com.syratec.android.wow.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syratec.android.common.download.AbstractDownloadBitmapListener;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;

import java.util.ArrayList;
import java.util.List;

public class CharacterList extends BaseAdapter implements ListAdapter {
    /**
     * Holds the application context, not the caller's, and hands it to downloads and translations.
     */
    private Context context;
    private List<SmallCharacter> data;
    private LayoutInflater mInflater;
    /**
     * Decoded once in setContext and shared by every row, so drawing a row needs no resource
     * lookup.
     */
    private Bitmap genericPortrait, hordePortrait, alliancePortrait;
    private ICharacterListListener listener;
    /**
     * When true, character rows put the name on the first line and class, race and level on the
     * second; when false, they show class and race first.
     */
    public boolean showName = false;

    public CharacterList() {
        super();
        data = new ArrayList<SmallCharacter>( );
    }

    /**
     * The inflater comes from the context passed in, but only the application context is kept. The
     * three portrait resources are cast to BitmapDrawable, so each must be a bitmap drawable or
     * this throws.
     */
    public void setContext(Context ctx) {
        this.mInflater = LayoutInflater.from(ctx);
        this.context = ctx.getApplicationContext();
        Resources resources = ctx.getResources();

        Drawable genericDrawable = resources.getDrawable(R.drawable.list_portrait);
        this.genericPortrait = ((BitmapDrawable) genericDrawable).getBitmap();
        Drawable hordeDrawable = resources.getDrawable(R.drawable.guild_horde);
        this.hordePortrait = ((BitmapDrawable) hordeDrawable).getBitmap();
        Drawable allianceDrawable = resources.getDrawable(R.drawable.guild_alliance);
        this.alliancePortrait = ((BitmapDrawable) allianceDrawable).getBitmap();
    }

    public void setListener(ICharacterListListener listener) {
        this.listener = listener;
    }

    public void clear() {
        this.data.clear();
    }

    /**
     * The list is left unchanged here; an entry only shows up once something calls addFromUI with
     * it.
     */
    public void add(SmallCharacter newChar) {
        listener.addData(newChar);
    }

    /**
     * Invalidates rather than notifying a change, so the list view rebuilds its rows from scratch.
     */
    public void addFromUI(SmallCharacter newChar) {
        this.data.add(newChar);
        this.notifyDataSetInvalidated();
    }

    private void loadIcon(Context context, SmallCharacter newChar) {
        String iconURL = newChar.getImageUrl();
        // The listener keeps the character, so the completion callback knows which entry gets the
        // bitmap.
        BitmapLoader listener = new BitmapLoader();
        listener.myChar = newChar;
        Downloader.getBitmap(context, iconURL, listener);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public SmallCharacter getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View retval = convertView;

        // Any exception while filling a row is only logged; the row is returned in whatever state
        // it reached.
        try {
            if (convertView == null) {
                retval = mInflater.inflate(R.layout.cell_char_list, null);
                holder = this.makeHolder(retval);
                retval.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                retval = convertView;
            }

            SmallCharacter data = this.data.get(position);
            this.fillHolder(holder, data);
        }
        catch(Exception e) {
            CLog.e(e);
        }
        return retval;
    }

    private void fillHolder(ViewHolder holder, SmallCharacter data) {
        if(! data.isGuild()) {
            fillCharacterHolder(holder, data);
        }
        else {
            fillGuildHolder(holder, data);
        }
    }

    /**
     * Guild rows show the name and realm, clear the level text and hide its label. A factionId of
     * "1" gives the horde emblem and any other value gives the alliance emblem; for example "0"
     * shows the alliance portrait.
     */
    private void fillGuildHolder(ViewHolder holder, SmallCharacter data) {
        holder.level.setText("");
        holder.label2.setVisibility(View.INVISIBLE);
        
        holder.classe.setText(data.getName());
        holder.realm.setText(data.getRealm());
        boolean isHorde = data.get("factionId").equals("1");
        Bitmap portrait = isHorde ? hordePortrait : alliancePortrait;
        holder.icon.setImageBitmap(portrait);
    }

    private void fillCharacterHolder(final ViewHolder holder, final SmallCharacter data) {
        // An entry without a class takes the guild-member layout, but it still falls through to
        // the portrait code below.
        if(data.getClasse() == null) {
            fillCharacterForGuildHolder(holder, data);
        }
        else if(showName) {
            holder.classe.setText(data.getName());
            holder.realm.setText(data.getRealm());
            // For example, class "Mage", race "Gnome" and level "80" give "Mage Gnome (80)".
            String text = String.format("%s %s (%s)", data.getClasse(), data.getRace(), data.getLevel());
            holder.level.setText(text);
            holder.label2.setVisibility(View.INVISIBLE);
            holder.label2.setText("");
            holder.label3.setVisibility(View.VISIBLE);
        }
        else {
            holder.classe.setText(data.getClasse() + "    " + data.getRace());
            holder.realm.setText(data.getRealm());
            holder.level.setText(data.getLevel());
            holder.label2.setVisibility(View.VISIBLE);
            holder.label3.setVisibility(View.VISIBLE);
        }

        Bitmap image = data.getImage();
        // The generic portrait stands in while a download starts. A new download is requested each
        // time this row is filled without an image.
        if(image == null) {
            image = genericPortrait;
            loadIcon(this.context, data);
        }
        holder.icon.setImageBitmap(image);
    }

    private void fillCharacterForGuildHolder(ViewHolder holder, SmallCharacter data) {
        holder.classe.setText(data.getName());
        holder.level.setText(data.getLevel());
        String rank = data.get("rank");
        // Rank "0" shows the translated leader title. Any other rank appends its digits to the
        // translated rank label; for example rank "3" gives the label followed by "3".
        if(rank.equals("0")) {
            String chef = WTr.getTranslationOf(holder.context, "guild-leader");
            holder.realm.setText(chef);
        }
        else {
            String rang = WTr.getTranslationOf(holder.context, "guild-rank");
            holder.realm.setText(rang+rank);
        }
        holder.label2.setVisibility(View.VISIBLE);
        holder.label3.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs once per inflated cell. The labels get their translated text here, so reused cells keep
     * those labels without another lookup.
     */
    private ViewHolder makeHolder(View retval) {
        ViewHolder holder = new ViewHolder();
        holder.context = this.context;

        holder.classe = (TextView) retval.findViewById(R.id.char_cell_firstLine);
        holder.level = (TextView) retval.findViewById(R.id.char_cell_secondLine);
        holder.realm = (TextView) retval.findViewById(R.id.char_cell_thirdLine);
        holder.icon = (ImageView) retval.findViewById(R.id.char_cell_icon);

        holder.label2 = (TextView) retval.findViewById(R.id.label_secondLine);
        String translation = WTr.getTranslationOf(context, "level");
        holder.label2.setText(translation);
        // label3 and label are looked up with the same id, so both refer to the realm label.
        holder.label3 = (TextView) retval.findViewById(R.id.label_thirdLine);
        TextView label = (TextView) retval.findViewById(R.id.label_thirdLine);
        translation = WTr.getTranslationOf(context, "realmcolon");
        label.setText(translation);
        return holder;
    }

    /**
     * The returned adapter uses this adapter's inflater, so setContext must already have been
     * called.
     */
    public ListAdapter getMessageAdapter(String msg) {
        return new NoNetwork(msg);
    }

    class BitmapLoader extends AbstractDownloadBitmapListener
    {
        SmallCharacter myChar;

        /**
         * Uses the outer adapter's listener, which must be set by the time any download finishes.
         */
        @Override
        public void downloadComplete(Bitmap bitmap, DownloadStat ds) {
            myChar.setImage(bitmap);
            CharacterList.this.listener.changeData(myChar);
        }
    }

    /**
     * A single-row adapter that shows only the given message and the no-network icon. The other
     * lines of the cell are hidden.
     */
    public class NoNetwork extends BaseAdapter implements ListAdapter
    {
        private String message;

        public NoNetwork(String message) {
            this.message = message;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int i, View containerView, ViewGroup containerViewGroup) {
            // Inflates a fresh cell on every call and ignores the recycled view. This is cheap
            // here because there is only one row.
            View retval = CharacterList.this.mInflater.inflate(R.layout.cell_char_list, null);
            ViewHolder holder =  CharacterList.this.makeHolder(retval);

            holder.classe.setText(message);
            holder.label2.setVisibility(View.INVISIBLE);
            holder.label3.setVisibility(View.INVISIBLE);
            holder.level.setVisibility(View.INVISIBLE);
            holder.realm.setVisibility(View.INVISIBLE);
            Resources res = containerViewGroup.getResources();
            Drawable bmp = res.getDrawable(R.drawable.no_network_icon);
            holder.icon.setImageDrawable(bmp);

            return retval;
        }
    }

    /**
     * Caches the cell's views found by id so that recycled cells skip findViewById. The context is
     * used for translations while filling.
     */
    static class ViewHolder {
        TextView classe, level, realm, label2, label3;
        ImageView icon;
        Context context;
    }
}
