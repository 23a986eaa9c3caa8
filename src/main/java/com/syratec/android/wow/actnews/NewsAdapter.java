/*
 * Binds NewsInfo rows to the news cell layout, giving each row a coloured description, a date and
 * an icon chosen by news type. Remote icons are fetched by name from a URL derived from the
 * character's base URL. A Holder per cell keeps its views and reusable text builders and spans.
 */
package com.syratec.android.wow.actnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.adapter.AbstractGenericListAdapter;
import com.syratec.android.common.adapter.AbstractImagedAdapter;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WowConstants;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.NewsInfo;

import java.util.List;

public class NewsAdapter extends AbstractImagedAdapter<NewsInfo>
{
	private String	baseUrl;

	public NewsAdapter(Context context, CharacterProfile theChar, List<NewsInfo> infos)
	{
		super(context, infos, R.layout.cell_news);
		this.baseUrl = theChar.getBaseUrl();
	}

	@Override
	protected Bitmap obtainBitmap(String key)
	{
		String url;
		if( baseUrl.startsWith("http://cn.") )
		{
			url = String.format("http://content.battlenet.com.cn/wow/icons/56/%s.jpg", key);
		}
		else
		{
			url = String.format("%s/wow-assets/static/images/icons/56/%s.jpg", baseUrl, key);
		}
		CLog.i("News", url);
		return Network.getImage(getContext(), url);
	}

	@Override
	protected AbstractGenericListAdapter.Holder<NewsInfo> createHolder(View view)
	{
		return new Holder(view);
	}

	class Holder extends AbstractGenericListAdapter.Holder<NewsInfo>
	{
		private TextView		nom;
		private TextView		date;
		private ImageView		icon;
		/**
		 * These are reused across fills of this cell; both builders are cleared before use, so no
		 * text from the previous row survives.
		 */
		SpannableStringBuilder	builder			= new SpannableStringBuilder();
		SpannableStringBuilder	adder			= new SpannableStringBuilder();
		ForegroundColorSpan		stepSpan		= new ForegroundColorSpan(0xFFFEF092);
		ForegroundColorSpan		nameSpan		= new ForegroundColorSpan(0xFFFFB100);
		ForegroundColorSpan		itemSpan		= new ForegroundColorSpan(0xFFFFFFFF);
		StyleSpan				boldSpan		= new StyleSpan(Typeface.BOLD);

		public Holder(View v)
		{
			nom = (TextView) v.findViewById(R.id.cell_news_name);
			date = (TextView) v.findViewById(R.id.cell_news_date);
			icon = (ImageView) v.findViewById(R.id.cell_news_icon);
		}

		@Override
		public void fill(NewsInfo info)
		{
			fillName(info);
			fillIcon(info);
			date.setText(info.getDate());
		}

		private void fillIcon(NewsInfo info)
		{
			// Types 3 and 1 get fixed drawables. Other rows use the battle drawable when there is
			// no icon name, and otherwise load the named icon through setImageBitmap with menu_bck
			// passed alongside.
			if( info.getType() == 3 )
			{
				icon.setImageResource(R.drawable.news_step);
			}
			else if( info.getType() == 1 )
			{
				icon.setImageResource(R.drawable.news_bosskill);
			}
			else if( info.getIconName() == null )
			{
				icon.setImageResource(R.drawable.news_battle);
			}
			else
			{
				setImageBitmap(icon, info.getIconName(), R.drawable.menu_bck);
			}
		}

		private void fillName(NewsInfo info)
		{
			builder.clear();
			// The description is split on "__". A token N becomes the object name and S the step
			// name, each with its own span, and any other token is copied as is. E.g. "Earned
			// __N__" gives "Earned " followed by the object name.
			String[] description = info.getDescription().split("__");
			for (String desc : description)
			{
				if( desc.equals("N") )
				{
					adder.clear();
					ForegroundColorSpan span = nameSpan;
					// A quality above 0 takes its colour from ITEM_COLORS at that index and also
					// bolds the name, while quality 0 keeps nameSpan; a new span is created only
					// when the colour differs from the cached one.
					if( info.getItemQuality() > 0 )
					{
						int color = getContext().getResources().getColor(WowConstants.ITEM_COLORS[info.getItemQuality()]);
						if( color != itemSpan.getForegroundColor() )
						{
							itemSpan = new ForegroundColorSpan(color);
						}
						span = itemSpan;
					}
					adder.append(info.getObjectName());
					adder.setSpan(span, 0, adder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if( info.getItemQuality() > 0 )
					{
						adder.setSpan(boldSpan, 0, adder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					builder.append(adder);
				}
				else if( desc.equals("S") )
				{
					adder.clear();
					adder.append(info.getStepName());
					adder.setSpan(stepSpan, 0, adder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(adder);
				}
				else
				{
					builder.append(desc);
				}
			}
			nom.setText(builder);
		}
	}
}
