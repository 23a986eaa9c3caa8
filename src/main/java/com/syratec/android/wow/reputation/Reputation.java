/*
 * Turns a signed reputation total into a standing tier, the progress inside that tier, the tier's
 * width and the bar drawable to show. setReputation walks the tiers in order through level and
 * levelMax, and each step that matches subtracts the previous tier's width from the remainder.
 */
package com.syratec.android.wow.reputation;

import com.syratec.android.common.fastlistview.AbstractItem;
import com.syratec.android.wow.R;

public class Reputation extends AbstractItem
{	
	public String faction;
	public int value;
	public int maxValue;
	public String niveauKey;
	public int barId;
	
	public Reputation(String faction, int reputation)
	{
		this.faction = faction;
		setReputation(reputation);
	}
	
	/**
	 * Example: 5000 first becomes neutral with 5000 left, then friendly with 2000 of 6000, and
	 * honored's test fails; -500 stops at unfriendly with 500 of 3000.
	 */
	private void setReputation(int reputation)
	{
		// Starting at 0 makes the first level call always match, so niveauKey is always set.
		maxValue = 0;
		barId = R.drawable.bar_neutral;
		if (reputation < 0)
		{
			value = -reputation;
		    level(3000, "armory.item-tooltip.unfriendly",R.drawable.bar_unfriendly);
		    level(3000, "armory.item-tooltip.hostile", R.drawable.bar_hostile);
		    level(36000, "armory.item-tooltip.hated", R.drawable.bar_hated);
		}		
		else
		{
			value = reputation;
			level(3000, "armory.item-tooltip.neutral", R.drawable.bar_neutral);
			level(6000, "armory.item-tooltip.friendly", R.drawable.bar_friendly);
		    level(12000, "armory.item-tooltip.honored", R.drawable.bar_honored);
		    level(21000, "armory.item-tooltip.revered", R.drawable.bar_revered);
		    levelMax("armory.item-tooltip.exalted", R.drawable.bar_exalted);
		}
	}
	
    private void level(int max, String lvl, int id)
    {
        if (value >= maxValue)
        {
            value -= maxValue;
            maxValue = max;
            niveauKey = lvl;
            barId = id; 
        }
    }
    private void levelMax(String lvl,int id)
    {
        if (value >= maxValue)
        {
        	value = 999;
            maxValue = 1000;
            niveauKey = lvl;
            barId = id;
        }
    }
    
}
