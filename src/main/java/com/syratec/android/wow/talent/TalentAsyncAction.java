/*
 * Base type for UI updates on the talent screen. Static factories build one concrete action per
 * kind of change, and each action holds its values until execute is called with the activity.
 * getViewId is the shared rule that lets the action adding a slot and the later actions updating
 * it agree on one view id.
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public abstract class TalentAsyncAction {
	private static final int BASE_ID = 1999;
	public static final int ARROW_OFFSET = 1000;
	public static TalentAsyncAction makeTreeBackground(int tree, Drawable drw) {
		return new ActionTreeBackground(tree, drw);
	}
	public static TalentAsyncAction makeFillTreeTitle(int tree, String treeName, Bitmap icon, String stat) {
		return new ActionTreeFillTitle(tree, treeName, icon, stat);
	}
	public static TalentAsyncAction makeAddIcon(int key, int tree, int column, int tier) {
		return new ActionAddIcon(key, tree, column, tier);
	}
	public static TalentAsyncAction makeUpdateIcon(int tree, int column, int tier, Bitmap icon) {
		return new ActionUpdateIcon(tree, column, tier, icon);
	}
	public static TalentAsyncAction makeUpdateTextLevel(int tree, int col, int tier, String maxRank) {
		return new ActionTreeUpdateTextLevel(tree, col, tier, maxRank);
	}
	public static TalentAsyncAction makeUpdateGroup(String group, String name, Bitmap icon, String t1, 
			String t2, String t3, boolean active) {
		return new ActionUpdateGroup(group, name, icon, t1, t2, t3, active);
	}
	public static TalentAsyncAction makeValueUpdate(int tree, int column, int tier, String val, Bitmap icon) {
		return new ActionTreeValueUpdate(tree, column, tier, val, icon);
	}
	/**
	 * For example, tree 1, tier 2 and column 3 give 1999 + 50 + 8 + 3 = 2060. Ids stay distinct
	 * while column is 0 to 3 and tier * 4 + column stays below 50.
	 */
	public static final int getViewId(int tree, int column, int tier) {
	return BASE_ID + tree * 50 + tier * 4 + column;
	}
	protected abstract void execute(TalentActivity root);

}
