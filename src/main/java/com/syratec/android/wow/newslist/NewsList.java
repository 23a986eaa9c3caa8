/*
 * Adapts news entries for a list view that reads on the UI thread while a background loader fills
 * it. add and loadIcons call the loader's notifyListChanged, which moves the work to the UI
 * thread. There, notifyDataSetChanged snapshots the size into count, which getCount reports.
 * loadIcons gives each entry an image: the cached item icon, else a feed-type icon, else the
 * bundled error bitmap. setContext must be called before rows are drawn.
 */
package com.syratec.android.wow.newslist;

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

import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsList extends BaseAdapter implements ListAdapter {
    /**
     * Synchronized because the loading thread adds entries while the UI thread reads them. The
     * shown code never removes an entry, so every position below count stays valid.
     */
    private List<News> data;
    /**
     * Rows the list view was told of: the size of data at the last notifyDataSetChanged, on the
     * UI thread.
     */
    private int count;
    private LayoutInflater mInflater;
    /**
     * When null, add and loadIcons change data without notifying anyone.
     */
    private NewsListActivity.LoadTask loader;
    private String type;
    private String subType;

    public NewsList() {
        super();
        this.data = Collections.synchronizedList(new ArrayList<News>( ));
    }

    public void setContext(Context ctx) {
        this.mInflater = LayoutInflater.from(ctx);
    }

    public void setLoader(NewsListActivity.LoadTask loader) {
        this.loader = loader;
    }

    /**
     * Called on the parsing thread; each entry added triggers one progress update.
     */
    public void add(News newChar) {
        this.data.add(newChar);
        if(loader != null)
            this.loader.notifyListChanged(this);
    }

    public void loadIcons(Context context) {
        for (News data : this.data) {
            String iconURL = Wow.computeItemUrl(data.getIcon());
            
            // First choice is the cached image at the item icon URL built from the entry's icon
            // key.
            Bitmap image = Network.getCachedImage(context, iconURL);
            if(image == null) {
                String url="";
                String host = "www";
                url= "http://%s.wowarmory.com/_images/feed_icon_%s.png";
                // Fallback: the host and the entry's type attribute are formatted into the
                // feed-icon pattern.
                url = String.format(url, host, data.get("type"));
                iconURL = url;
            	image = Network.getCachedImage(context, url);
            	if(image == null) {
                    // Last resort is the bundled error bitmap, which must be a bitmap drawable
                    // because of the cast.
                    Drawable erreurImage = context.getResources().getDrawable(R.drawable.bitmap_error);
                    image = ((BitmapDrawable) erreurImage).getBitmap();            		
            	}
            }
            data.setImage(image);
            // This records the last URL tried. When both lookups fail, it holds the feed-icon URL
            // even though the image is the error bitmap.
            data.setImageUrl(iconURL);
            // Notifies once per entry, so rows pick up their icons as they are resolved.
            if(loader != null)
                this.loader.notifyListChanged(this);
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * Entries parsed so far, for the loading thread.
     */
    public int getLoadedCount() {
        return this.data.size();
    }

    /**
     * Runs on the UI thread, so the list view sees a new count only along with its notification.
     */
    @Override
    public void notifyDataSetChanged() {
        // count is updated before the superclass notifies observers, so a view that calls getCount
        // during the notification sees the new size.
        this.count = this.data.size();
        super.notifyDataSetChanged();
    }

    @Override
    public News getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_news_list, null);
            holder = this.makeHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        News data = this.data.get(position);

        this.fillHolder(holder, data);

        return convertView;
    }

    private void fillHolder(ViewHolder holder, News data) {
        String date = data.get("date");
        String time = data.get("time");
        // For example, date "D" and time "T" give "D T"; a missing key appears as the text "null".
        date = date + " " + time;
        holder.date.setText(date);
        holder.name.setText(data.getName());
        // The image stays null until loadIcons reaches this entry, and until then the icon shows
        // nothing.
        holder.icon.setImageBitmap(data.getImage());
    }


    /**
     * The level line and both labels are blanked once per cell; only the name, date and icon
     * change from row to row.
     */
    private ViewHolder makeHolder(View retval) {
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) retval.findViewById(R.id.item_cell_firstLine);
        holder.level = (TextView) retval.findViewById(R.id.item_cell_secondLine);
        holder.date = (TextView) retval.findViewById(R.id.item_cell_thirdLine);
        holder.icon = (ImageView) retval.findViewById(R.id.item_cell_icon);

        holder.level.setText("");
        TextView label = (TextView) retval.findViewById(R.id.label_item_secondLine);
        label.setText("");
        label = (TextView) retval.findViewById(R.id.label_item_thirdLine);
        label.setText("");
        return holder;
    }

    public ListAdapter getNonetworkAdapter() {
        return new NoNetwork();
    }

    public void setItemType(String type) {
        this.type = type;
    }
    
    public void setItemSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return this.subType;
    }

    public String getType() {
        return this.type;
    }
    
    public class NoNetwork extends BaseAdapter implements ListAdapter
    {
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
            // Uses the item-list cell layout, which must contain the same view ids that makeHolder
            // looks up.
            View retval = NewsList.this.mInflater.inflate(R.layout.cell_item_list, null);
            ViewHolder holder =  NewsList.this.makeHolder(retval);

            Resources res = containerViewGroup.getResources();
            String msg = res.getString(R.string.message_no_network);
            holder.name.setText(msg);
            holder.level.setText("-");
            holder.date.setText("-");
            Drawable bmp = res.getDrawable(R.drawable.no_network_icon);
            holder.icon.setImageDrawable(bmp);
            return retval;
        }
    }

    static class ViewHolder {
        TextView name, level, date;
        ImageView icon;
    }
}
