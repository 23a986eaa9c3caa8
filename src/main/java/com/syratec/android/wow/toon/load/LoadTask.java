/*
 * Picks, by equipment slot number, how an item is loaded for a model. Slot 1 registers an armor
 * model and also starts an attachment loader. Slot 3 only registers the armor model. One group of
 * slots only starts a .sis loader, another registers an "item/" model, and any other slot is
 * logged.
 */
package com.syratec.android.wow.toon.load;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.toon.FileLoader;
import com.syratec.android.wow.toon.Model;

public class LoadTask {
	public static void loadSlot(Model model, int slot, String displayId) {
		switch (slot) {
			case 1:
				// For displayId "123" this gives "armor/1/123" and the file
				// "models/armor/1/123.oma".
				String filename = String.format("armor/%s/%s", slot,
						displayId);
				model.createNewArmorModel(filename, slot);
				String file = String.format(
						"models/%s.oma", filename);
				FileLoader loader = new FileLoader(FileLoader.MODEL_ATTACH, model, model, file);
				loader.startLoading();
				break;
			case 3:
				filename = String.format("armor/%s/%s",
						slot, displayId);
				model.createNewArmorModel(filename, slot);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 16:
			case 19:
			case 20:
				// No armor model is created first; slot 5 with id "7" loads
				// "models/armor/5/7.sis".
				loader = new FileLoader(FileLoader.ARMOR_SIS, model, model,
						String.format("models/armor/%s/%s.sis", slot,
						displayId));
				loader.startLoading();
				break;
			case 13:
			case 14:
			case 15:
			case 17:
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
				model.createNewArmorModel(String.format(
						"item/%s", displayId), slot);
				break;
			default:
				// Nothing is created or loaded for this slot.
				CLog.e("Unhandled slot: "+slot);
		}
	}

}
