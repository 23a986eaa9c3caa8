/*
 * Touch-driven orbit camera like ItemCamera but with slower gesture sensitivity and a level line
 * of sight. look places the eye on the sphere at height hauteurCamera and aims at the vertical
 * axis at that same height. Sensor callbacks are empty, so device motion has no effect.
 */
package com.syratec.android.wow.toon2.render;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLU;

import com.syratec.android.common.opengl.CGL;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

public class StaticCamera  implements SensorEventListener, ICamera
{
	private static final float PI = 3.14159f;

	float DISTANCE_MIN = 1.4f;
	float DISTANCE_MAX = 5f;
	float LONGITUDE_MAX = PI/2.0f;
	float LONGITUDE_MIN = 0.8f;
	float HAUTEUR_MIN = 0.55f;
	float HAUTEUR_MAX = 2f;
	private float hauteurCamera = 1.0f;
	private Point3f translation = new Point3f();
	
	boolean hasChanged = true;
	Point3f position = new Point3f();
	
	/**
	 * Radians, axe est ouest
	 */
	private float latitude = 0f;
	/**
	 * Radians, axe vertical
	 */
	private float longitude = PI/2.0f;
	/**
	 * Distance au centre de la scène
	 */
	private float distance = (DISTANCE_MAX + DISTANCE_MIN) / 2.0f;
	
	
	@Override
	public void look(GL10 gl) {
		gl.glLoadIdentity();
		CGL.testError(gl);
		
		if (hasChanged) {
			computePosition();
		}
		
		float X = position.x + translation.x;
		float Y = position.y + translation.y;
		float Z = hauteurCamera + translation.z;
		
		// Eye and target share height Z, so the viewing direction stays horizontal whatever the
		// longitude.
		GLU.gluLookAt(
			gl
			,X, Y, Z
			,0f, 0f, Z
			,0f, 0f, 1f
		);		
		CGL.testError(gl);
	}
	
	/**
	 * Only x and y feed look; with longitude initially clamped between 0.8 and π/2 the orbit
	 * radius distance*sinPhi ranges from about 0.72 to 1 times distance.
	 */
	public void computePosition() {
		float cosPhi = (float)Math.cos(longitude);
		float cosTheta = (float)Math.cos(latitude);
		float sinTheta = (float)Math.sin(latitude);
		float sinPhi = (float)Math.sin(longitude);
		
		position.x = distance * sinPhi * cosTheta;
		position.y = distance * sinPhi * sinTheta;
		position.z = distance * cosPhi;
	}
	
	@Override
	public void translate(float dx, float dy) {
		rotate(dx, 0);
		// Height moves by dy/7000, so 700 pixels of drag shift it 0.1 before clamping.
		hauteurCamera += dy / 7000.0f;
		
		if (hauteurCamera < HAUTEUR_MIN) hauteurCamera = HAUTEUR_MIN;
		if (hauteurCamera > HAUTEUR_MAX) hauteurCamera = HAUTEUR_MAX;
		
		hasChanged = true;
	}	
	
	@Override
	public void rotate(float dx, float dy) {
		// Slower than the other cameras: dx = 2000 turns latitude back by 1 rad, then it is
		// wrapped into [0, 2π].
		latitude = latitude - (dx / 2000.0f);
		longitude = longitude + (dy / 10000.0f);
		
		while (latitude < 0f)		latitude += 2 * PI;
		while (latitude > 2 * PI)	latitude -= 2 * PI;
		
		if (longitude > LONGITUDE_MAX)	longitude = LONGITUDE_MAX;
		else if (longitude <= LONGITUDE_MIN)	longitude = LONGITUDE_MIN;
		
		hasChanged = true;
	}
	
	@Override
	public void zoom(double newDist) {
		distance += (distance / 15.0f) * newDist;
		
		if (distance <= DISTANCE_MIN)		distance = DISTANCE_MIN;
		else if (distance > DISTANCE_MAX)	distance = DISTANCE_MAX;
		
		hasChanged = true;
	}
	
	@Override
	public void setDistance(float newDistance) {
		float ratio = newDistance / distance;
		
		distance = newDistance;
		
		DISTANCE_MIN *= ratio;
		DISTANCE_MAX *= ratio; 
		hauteurCamera *= ratio;
		
		// Re-clamps the rescaled height to the unscaled height bounds and marks the view changed.
		translate(0, 0);
		
		hasChanged = true;
	}
	
	@Override
	public void setFarther() {
		// π/2 grows to about 1.728 and 0.8 to 0.88, shifting the allowed longitude range upward.
		LONGITUDE_MAX *= 1.1;
		LONGITUDE_MIN *= 1.1;
		
		hasChanged = true;
	}
	
////////////////////////////////////////////////////////////
// Not used in this camera
	@Override
	public float getInclinaison() {
		// not used
		return 0f;
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(final SensorEvent event)
	{

	}

}
