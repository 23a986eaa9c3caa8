/*
 * Writes the starting level text of a talent slot, found by its tree, column and tier, as zero out
 * of the maximum rank.
 */
package com.syratec.android.wow.talent;

import android.widget.TextView;

import com.syratec.android.wow.R;

class ActionTreeUpdateTextLevel extends TalentAsyncAction {
	private int tree, column, tier;
	private String info;
	ActionTreeUpdateTextLevel(int tree, int col, int tier, String maxRank) {
		this.tree = tree;
		this.column = col;
		this.tier = tier;
		this.info = maxRank;
	}
	protected void execute(TalentActivity root) {
		int blockId = TalentAsyncAction.getViewId(tree, column, tier);
		TextView level = (TextView)root.getTreeView(tree).findViewById(blockId).findViewById(R.id.talent_item_text);
		// The "0/max" form, such as "0/5", is the text ActionTreeValueUpdate later parses and
		// rewrites.
		level.setText("0/" + info);
	}
}
