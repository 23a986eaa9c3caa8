/*
 * Sets the background drawable of one of the three tree views, chosen by its index, when executed.
 */
package com.syratec.android.wow.talent;

import android.graphics.drawable.Drawable;

class ActionTreeBackground extends TalentAsyncAction {
	private int tree;
	private Drawable drawable;
	ActionTreeBackground(int tree, Drawable d) {
		this.tree = tree;
		this.drawable = d;
	}
	protected void execute(TalentActivity root) {
		root.getTreeView(tree).setBackgroundDrawable(drawable);
	}
}
