/*
 * Binds a MmoNewsItem to a list cell: buildFrom looks up the icon and title views once, then fill
 * sets the title text and hands the image URL and image view to a shared ImageLoader. init must
 * run before fill, because fill uses the loader that init creates.
 */
package com.syratec.android.wow.mmosite.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.fastlistview.AbstractViewHolder;
import com.syratec.android.common.fastlistview.ImageLoader;
import com.syratec.android.wow.R;

/**
 * Holder of news.
 */
public class NewsViewHolder extends AbstractViewHolder<MmoNewsItem>
{
    ImageView pic;
    TextView title;
    /**
     * Static, so every holder shares one loader, created by the first init call with the wow_logo
     * drawable as its default image.
     */
    private static ImageLoader loader;

    public NewsViewHolder()
    {
        super();
    }

    @Override
    public void init(Context context)
    {
        if (loader == null)
        {
            loader = new ImageLoader(context, R.drawable.wow_logo);
        }
    }

    @Override
    public void buildFrom(View itemView)
    {
        pic = (ImageView) itemView.findViewById(R.id.cell_news_icon);
        title = (TextView) itemView.findViewById(R.id.cell_news_title);
    }

    @Override
    public void fill(MmoNewsItem item)
    {
        title.setText(item.getTitle());
        loader.displayImage(item.getImageUrl(), pic);
    }
}
