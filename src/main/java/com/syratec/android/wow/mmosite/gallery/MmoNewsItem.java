package com.syratec.android.wow.mmosite.gallery;

import com.syratec.android.common.fastlistview.AbstractItem;

import java.util.Map;

/**
 * An item of MMO-Site news. (cell displayed)
 */
public class MmoNewsItem extends AbstractItem
{

    /**
     * The map containing news properties ("newstitle", "newspic", "url" and
     * "newsid").
     */
    private Map<String, String> data;

    /**
     * Constructor of a news item.
     * 
     * @param data
     *            the mapped data defining the news
     */
    public MmoNewsItem(Map<String, String> data)
    {
        this.data = data;
    }

    public String getTitle()
    {
        return data.get("newstitle");
    }

    public String getImageUrl()
    {
        return data.get("newspic");
    }

    public String getLinkUrl()
    {
        return data.get("url");

    }

    /**
     * A missing or non-numeric "newsid" gives 0, because Integer.parseInt throws
     * NumberFormatException on null as well as on bad text. Callers cannot tell 0 apart from a
     * real id of 0.
     */
    public int getLinkId()
    {
        int res = 0;
        try
        {
            final String value = data.get("newsid");
            res = Integer.parseInt(value);
        }
        catch (final NumberFormatException ex)
        {
            return 0;
        }
        return res;
    }
}
