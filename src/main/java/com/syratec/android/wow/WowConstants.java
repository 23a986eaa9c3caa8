package com.syratec.android.wow;

public class WowConstants {
	public final static int[] PROFILE_SLOTS_ID = { R.id.head_btn, R.id.neck_btn, R.id.shoulder_btn, R.id.back_btn,
			R.id.chest_btn, R.id.wrist_btn, R.id.hands_btn, R.id.waist_btn, R.id.legs_btn, R.id.feet_btn,
			R.id.finger0_btn, R.id.finger1_btn, R.id.trinket0_btn, R.id.trinket1_btn, R.id.main_hand_btn,
			R.id.off_hand_btn, R.id.ranged_btn, R.id.tabard_btn, R.id.shirt_btn };

	public final static int[] PROFILE_FRAME_ID = { R.id.head_icon, R.id.neck_icon, R.id.shoulder_icon,
			R.id.back_icon, R.id.chest_icon, R.id.wrist_icon, R.id.hands_icon, R.id.waist_icon, R.id.legs_icon,
			R.id.feet_icon, R.id.finger0_icon, R.id.finger1_icon, R.id.trinket0_icon, R.id.trinket1_icon,
			R.id.main_hand_icon, R.id.off_hand_icon, R.id.ranged_icon, R.id.tabard_icon, R.id.shirt_icon };

	public final static int[] PROFILE_FRAME_DRAWABLE = { R.drawable.frame_quality_0, R.drawable.frame_quality_1,
			R.drawable.frame_quality_2, R.drawable.frame_quality_3, R.drawable.frame_quality_4,
			R.drawable.frame_quality_5, R.drawable.frame_quality_6, R.drawable.frame_quality_7 };

	public final static int[] ITEM_COLORS = { R.color.item_quality_0, R.color.item_quality_1, R.color.item_quality_2,
			R.color.item_quality_3, R.color.item_quality_4, R.color.item_quality_5, R.color.item_quality_6,
			R.color.item_quality_7 };

	public final static int[] POWER_COLORS = { R.drawable.mana, R.drawable.rage, R.drawable.focus, R.drawable.energy,
			R.drawable.runic, R.drawable.energy, R.drawable.energy, R.drawable.energy };

}
