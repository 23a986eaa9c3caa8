/*
 * Holds display toggles for rendering; the sword is shown at start.
 */
package com.syratec.android.wow.toon;

public class RenderContext {
	boolean freezeAnimation;
	boolean showSword=true,showBow,showHelmet;
	/**
	 * Always leaves exactly one of sword and bow shown.
	 */
	public void toogleWeapon()
	{
		if(showSword)
		{
			showSword=false;
			showBow=true;
		}
		else
		{
			showSword=true;
			showBow=false;
		}
	}
	
	public void toogleHelmet()
	{
		showHelmet=!showHelmet;
	}
}
