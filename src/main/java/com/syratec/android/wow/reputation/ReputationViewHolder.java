/*
 * Fills one list cell from a Reputation with the faction name, a "value/maxValue" text, the
 * translated tier name, and a bar whose width is scaled to the progress.
 */
package com.syratec.android.wow.reputation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.fastlistview.AbstractViewHolder;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;

public class ReputationViewHolder extends AbstractViewHolder<Reputation>
{
	TextView nom;
	TextView val;
	TextView lvl;
	ImageView bar;
	
	/**
	 * Width of the bar at full progress, in layout pixels.
	 */
	private static final int BACK_WIDTH=100;
	
	@Override
	public void buildFrom(View view)
	{
		
		nom=(TextView)view.findViewById(R.id.rep_name);
		val=(TextView)view.findViewById(R.id.rep_val);
		lvl=(TextView)view.findViewById(R.id.rep_level);
		bar=(ImageView)view.findViewById(R.id.rep_bar); 
	}
	
	@Override
	public void fill(Reputation item)
	{
		nom.setText(item.faction);
		val.setText(item.value+"/"+item.maxValue);
		lvl.setText(WTr.getTranslationOf(lvl.getContext(), item.niveauKey));
		// Guards the division below. With maxValue 0 the bar is emptied.
		if (item.maxValue>0)
		{
			ViewGroup.LayoutParams lp=bar.getLayoutParams();
			// Multiplying before dividing keeps integer precision: 2000 of 6000 gives
			// 2000*100/6000 = 33.
			int w=item.value*BACK_WIDTH/item.maxValue;
			lp.width=w;
			bar.setLayoutParams(lp);
			// The drawable is only set on this branch, so an emptied bar keeps the image it had.
			bar.setImageDrawable(bar.getContext().getResources().getDrawable(item.barId));
		}
		else
		{
			ViewGroup.LayoutParams lp=bar.getLayoutParams();
			lp.width=0;
			bar.setLayoutParams(lp);
		}
	}
	
}
