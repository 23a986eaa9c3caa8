/*
 * Carries a tree's name, icon and stat text to the activity's fillTreeTitle, which fills that
 * tree's title panel and hides it when the name is "-".
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;

class ActionTreeFillTitle extends TalentAsyncAction {
	private int tree;
	private String name;
	private String info;
	private Bitmap icon;
	
	ActionTreeFillTitle(int tree, String treeName, Bitmap icon, String stat) {
		this.tree = tree;
		this.name = treeName;
		this.info = stat;
		this.icon = icon;
	}
	protected void execute(TalentActivity root) {
		root.fillTreeTitle(tree, name, icon, info);
	}
}
