/*
 * Shows a user's rank in one talent slot: it rewrites the level text, colours and frames the slot
 * as full or partial, swaps its icon and records the rank in the activity's descriptions.
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.wow.R;

class ActionTreeValueUpdate extends TalentAsyncAction {
	private int tree, column, tier;
	private String value;
	private Bitmap icon;
	ActionTreeValueUpdate(int tree, int column, int tier, String val, Bitmap icon) {
		this.tree = tree;
		this.column = column;
		this.tier = tier;
		this.icon = icon;
		this.value = val;
	}
	protected void execute(TalentActivity root) {
		int blockId = TalentAsyncAction.getViewId(tree, column, tier);
		View block = root.getTreeView(tree).findViewById(blockId);
		TextView level = (TextView)block.findViewById(R.id.talent_item_text);
		String oldValue = level.getText().toString();
		// The maximum rank is the last character of text such as "0/5", so value "5" marks the
		// slot full and "3" leaves it partial.
		String maxRank = oldValue.substring(oldValue.length() - 1);
		boolean isFull = maxRank.equals(value);
		// Only the first character is replaced: "0/5" with value "3" becomes "3/5".
		level.setText(value + oldValue.substring(1));
		level.setTextColor(root.getResources().getColor(isFull ? R.color.talent_yellow : R.color.talent_green));
		ImageView view = (ImageView) block.findViewById(R.id.talent_item_icon);
		view.setImageBitmap(icon);
		ImageView wrap = (ImageView)block.findViewById(R.id.talent_item_wrap);
		wrap.setImageResource(isFull ? R.drawable.talent_wrap_full : R.drawable.talent_wrap_part);
		// The key comes from the icon's tag, set by ActionAddIcon.
		int key = (Integer) view.getTag();
		root.setUserRank(key, this.value);
	}
}
