/*
 * Contract for the cameras: look loads the view matrix; the other methods adjust orbit, height and
 * distance.
 */
package com.syratec.android.wow.toon2.render;

import javax.microedition.khronos.opengles.GL10;

public interface ICamera
{
	void look(GL10 gl);
	void translate(float dx, float dy);
	void rotate(float dx, float dy);
	void zoom(double newDist);
	void setDistance(float newDistance);
	void setFarther();
	float getInclinaison();
}
