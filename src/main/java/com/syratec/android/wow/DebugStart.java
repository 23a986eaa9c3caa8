/*
 * Launches hand-built test screens and drives a small on-screen debug control. start fetches a
 * character profile through a proxy and passes it to the 3D preload screen, while showUnObjet
 * builds an item and sends it straight to the 3D viewer. The static onButton methods forward each
 * click to the single IControl instance and then redraw its two status lines. FilterMeshDisplay
 * keeps its state in the public static fields filterMesh, filteredMesh and showMesh, so every
 * caller reads and writes the same values.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.wow.leech.CharacterProfileProxy;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

public class DebugStart {
	public static final boolean ACTIVE = false;
	
	public static final void start(Context context) {
		showUnPerso(context);
	}

	protected static void showUnObjet(Context context) {
		Item it = new Item();
		it.setSlot(Item.SLOT_WEAPON);
		it.setId(73464);

		it.setSlot(Item.SLOT_SHOULDER);
		it.setId(31059);

		it.setSlot(Item.SLOT_HELM);
		it.setId(70261);
		
		Controller.start3DToonActivity(context, it);
	}

	protected static void showUnPerso(Context context) {
		Cache cm = new Cache(context, 1000000L);

		String url = "http://eu.battle.net/wow/fr/character/destromath/Sampleone/";
		
		CharacterProfileProxy pp = new CharacterProfileProxy(cm, url, true);
		CharacterProfile p;
		try {
			// call() runs the fetch on the caller's thread; any failure is logged and the method
			// returns without starting the 3D screen.
			p = pp.call();
		} catch (Exception e) {
			CLog.e("DebugStart", e);
			return;
		}
		Controller.start3DToonPreload(context, p);
	}

	private static IControl control = new FilterMeshDisplay();
	
	public static boolean filterMesh = false;
	public static int filteredMesh = -1;
	public static boolean showMesh = false;
	
	private static interface IControl {
		void onButton1Click();
		void onButton2Click();
		void onButton3Click();
		void showStatus(TextView text1, TextView text2);
	}
	
	private static class FilterMeshDisplay implements IControl {

		@Override
		public void onButton1Click() {
			// Steps to the next mesh index: starting from -1 the increment gives 0, and a lower
			// value such as -5 becomes -4 and is then raised to 0 before filtering is switched on.
			filteredMesh++;
			if (filteredMesh < 0) {
				filteredMesh = 0;
			}
			filterMesh = true;
		}

		@Override
		public void onButton2Click() {
			filteredMesh--;
			// Filtering stays on while the index is 0 or more; stepping back from 0 to -1 turns it
			// off.
			filterMesh = filteredMesh >= 0;
		}

		@Override
		public void onButton3Click() {
			// Nothing in this class sets showMesh back to false.
			showMesh = true;
		}

		@Override
		public void showStatus(TextView text1, TextView text2) {
			text1.setText(String.format("FilterMeshDisplay : %s", filterMesh ? "ON" : "off"));
			text2.setText(String.format("filteredMesh=%s", filteredMesh));
		}
		
	}

	public static final void onButton1Click(TextView text1, TextView text2) {
		if (control != null) {
			control.onButton1Click();
			control.showStatus(text1, text2);
		}
	}

	public static final void onButton2Click(TextView text1, TextView text2) {
		if (control != null) {
			control.onButton2Click();
			control.showStatus(text1, text2);
		}
	}

	public static final void onButton3Click(TextView text1, TextView text2) {
		if (control != null) {
			control.onButton3Click();
			control.showStatus(text1, text2);
		}
	}

	/**
	 * Only redraws the status lines without changing any state.
	 */
	public static final void onButton4Click(TextView text1, TextView text2) {
		control.showStatus(text1, text2);
	}
}
