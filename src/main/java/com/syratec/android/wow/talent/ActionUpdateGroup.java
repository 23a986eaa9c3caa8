/*
 * Carries a talent group's name, icon and three per-tree point texts to the activity's
 * setGroupInformations, which fills the panel of group "1" or "2".
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;

class ActionUpdateGroup extends TalentAsyncAction {
	private String group;
	private String name, t1, t2, t3;
	private Bitmap icon;
	private boolean active;
	ActionUpdateGroup(String group, String name, Bitmap icon, String t1, 
			String t2, String t3, boolean active) {
		this.group = group;
		this.name = name;
		this.icon = icon;
		this.t1 = t1;
		this.t2 = t2;
		this.t3 = t3;
		this.active = active;
	}
	protected void execute(TalentActivity root) {
		root.setGroupInformations(group, name, icon, t1, t2, t3, active);
	}

}
