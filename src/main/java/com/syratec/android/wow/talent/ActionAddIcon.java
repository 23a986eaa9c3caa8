/*
 * Builds one talent slot inside a tree view and registers it with the activity. The slot gets its
 * view id from getViewId, so later actions can find it by tree, column and tier, and for positive
 * keys the activity also records where that key sits.
 */
package com.syratec.android.wow.talent;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syratec.android.wow.R;

class ActionAddIcon extends TalentAsyncAction {
	private int tree, column, tier;
	private int key;
	ActionAddIcon(int key, int tree, int column, int tier) {
		this.key = key;
		this.tree = tree;
		this.column = column;
		this.tier = tier;
	}
	protected void execute(TalentActivity root) {
		FrameLayout treeView = root.getTreeView(tree);
		FrameLayout blockView = (FrameLayout) root.getLayoutInflater().inflate(R.layout.talent_item, null);
		ImageView view = (ImageView) blockView.findViewById(R.id.talent_item_icon);
		int viewId = TalentAsyncAction.getViewId(tree, column, tier);
		blockView.setId(viewId);
		int xo = root.getResources().getInteger(R.integer.talent_offset_x);
		int yo = root.getResources().getInteger(R.integer.talent_offset_y);
		int xg = root.getResources().getInteger(R.integer.talent_gap_x);
		int yg = root.getResources().getInteger(R.integer.talent_gap_y);
		// Padding places the slot: with a gap of 40 and an offset of 5, column 2 starts 85 pixels
		// from the left.
		blockView.setPadding(column * xg + xo, tier * yg + yo, 0, 0);
		treeView.addView(blockView);
		
		ImageView wrap = (ImageView)blockView.findViewById(R.id.talent_item_wrap);
		wrap.setTag(key);
		wrap.setOnClickListener(root);
		// A key of zero or below still gets a clickable wrap, but no lookups and no icon tag.
		if (key > 0) {
			root.saveViewIdForKey(key, viewId);
			root.saveTreeForKey(key, tree);
			root.saveTierForKey(key, tier);
			root.saveColumnForKey(key, column);
			view.setTag(key);
		}
	}
}
