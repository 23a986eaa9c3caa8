/*
 * Holds per-render display flags; the weapon toggle keeps sword and bow exclusive, starting with
 * the sword shown.
 */
package com.syratec.android.wow.toon2.render;

/**
 * Information temporaire et modifiable pour nuancer le rendu
 */
public class RenderContext
{
	boolean freezeAnimation;
	boolean showHelmet;
	boolean showSword = true;
	boolean showBow;
	
	public void toogleWeapon() {
		if (showSword) {
			showBow = true;
			showSword = false;
		} else {
			showBow = false;
			showSword = true;
		}
	}
	
	public void toogleHelmet() {
		showHelmet = !showHelmet;
	}
}
