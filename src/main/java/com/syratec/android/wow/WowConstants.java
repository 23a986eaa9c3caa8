/*
 * Fixed tables of Android resource ids that callers look up by position. The slot and frame tables
 * each hold 19 view ids, paired by index 0 to 18. The frame drawable and color tables each hold
 * one entry per index 0 to 7.
 */
package com.syratec.android.wow;

public class WowConstants {
	/**
	 * Index i pairs with PROFILE_FRAME_ID[i], so both arrays must keep the same length and order.
	 */
	public final static int[] PROFILE_SLOTS_ID = { R.id.item_slot_0, R.id.item_slot_1, R.id.item_slot_2, R.id.item_slot_3, R.id.item_slot_4,
			R.id.item_slot_5, R.id.item_slot_6, R.id.item_slot_7, R.id.item_slot_8, R.id.item_slot_9,
			R.id.item_slot_10, R.id.item_slot_11, R.id.item_slot_12, R.id.item_slot_13, R.id.item_slot_14,
			R.id.item_slot_15, R.id.item_slot_16, R.id.item_slot_17, R.id.item_slot_18 };

	public final static int[] PROFILE_FRAME_ID = { R.id.item_frame_0, R.id.item_frame_1, R.id.item_frame_2, R.id.item_frame_3, R.id.item_frame_4,
			R.id.item_frame_5, R.id.item_frame_6, R.id.item_frame_7, R.id.item_frame_8, R.id.item_frame_9,
			R.id.item_frame_10, R.id.item_frame_11, R.id.item_frame_12, R.id.item_frame_13, R.id.item_frame_14,
			R.id.item_frame_15, R.id.item_frame_16, R.id.item_frame_17, R.id.item_frame_18 };

	/**
	 * Indexed by the same 0 to 7 position as ITEM_COLORS, so an index picks a frame and text color
	 * that match.
	 */
	public final static int[] PROFILE_FRAME_DRAWABLE = { R.drawable.frame_quality_0, R.drawable.frame_quality_1,
			R.drawable.frame_quality_2, R.drawable.frame_quality_3, R.drawable.frame_quality_4,
			R.drawable.frame_quality_5, R.drawable.frame_quality_6, R.drawable.frame_quality_7 };

	public final static int[] ITEM_COLORS = { R.color.wow_quality_0, R.color.wow_quality_1, R.color.wow_quality_2,
			R.color.wow_quality_3, R.color.wow_quality_4, R.color.wow_quality_5, R.color.wow_quality_6,
			R.color.wow_quality_7 };

	/**
	 * Eight backgrounds: index 0 is mana, 1 is rage, 4 is runic, and every other index uses the
	 * energy background.
	 */
	public final static int[] POWER_COLORS = { R.drawable.char_mana_bck, R.drawable.char_rage_bck,
			R.drawable.char_energy_bck, R.drawable.char_energy_bck, R.drawable.char_runic_bck,
			R.drawable.char_energy_bck, R.drawable.char_energy_bck, R.drawable.char_energy_bck };

}
