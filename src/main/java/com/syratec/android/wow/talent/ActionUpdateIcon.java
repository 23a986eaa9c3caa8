/*
 * Replaces the icon bitmap of one talent slot, found by tree, column and tier.
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.syratec.android.wow.R;

class ActionUpdateIcon extends TalentAsyncAction {
	private int tree, column, tier;
	private Bitmap icon;
	ActionUpdateIcon(int tree, int column, int tier, Bitmap icon) {
		this.tree = tree;
		this.column = column;
		this.tier = tier;
		this.icon = icon;
	}
	protected void execute(TalentActivity root) {
		int viewId = TalentAsyncAction.getViewId(tree, column, tier);
		View block = root.getTreeView(tree).findViewById(viewId);
		// Unlike the other slot actions, this does nothing when the slot or its icon view cannot
		// be found.
		if(block != null) {
			ImageView view = (ImageView) block.findViewById(R.id.talent_item_icon);
			if(view != null) {
				view.setImageBitmap(icon);
			}
		}
	}
}
