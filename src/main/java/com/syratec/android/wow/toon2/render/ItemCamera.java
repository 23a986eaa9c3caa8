/*
 * Orbits a camera around the origin on a sphere set by latitude, longitude and distance, driven
 * only by touch gestures. rotate, translate and zoom update the angles, height and distance with
 * clamping, and look recomputes the spherical position and aims at a point just below the origin
 * with Z up. The sensor callbacks are empty, so device motion has no effect.
 */
package com.syratec.android.wow.toon2.render;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLU;

import com.syratec.android.common.opengl.CGL;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

public class ItemCamera implements SensorEventListener, ICamera
{
	private static final float PI = 3.14159f;

	float DISTANCE_MIN = 1.4f;
	float DISTANCE_MAX = 8f;
	float LONGITUDE_MAX = PI/2.0f;
	float LONGITUDE_MIN = -PI/4.00f;
	float HAUTEUR_MIN = -1f;
	float HAUTEUR_MAX = 1.5f;
	private float hauteurCamera = 0f;
	/**
	 * Target height for gluLookAt; the eye looks toward (0, 0, -0.5).
	 */
	private float zView = -0.5f;
	private Point3f translation = new Point3f();
	
	boolean hasChanged = true;
	Point3f position = new Point3f();
	
	/**
	 * Radians, autour de l'axe des Z
	 */
	private float latitude = 0f;
	/**
	 * Radians, autour de l'axe des X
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
		
		// The horizontal eye position comes from the sphere, but its height is hauteurCamera
		// rather than position.z.
		float X = position.x + translation.x;
		float Y = position.y + translation.y;
		float Z = hauteurCamera + translation.z;
		
		GLU.gluLookAt(
			gl
			,X, Y, Z
			,0f, 0f, zView
			,0f, 0f, 1f
		);		
		CGL.testError(gl);
	}
	
	/**
	 * Spherical to Cartesian conversion; at the starting longitude π/2 sinPhi is 1, so x and y lie
	 * on a circle of radius distance, initially 4.7.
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
		hauteurCamera += dy / 3000.0f;
		
		if (hauteurCamera < HAUTEUR_MIN) hauteurCamera = HAUTEUR_MIN;
		if (hauteurCamera > HAUTEUR_MAX) hauteurCamera = HAUTEUR_MAX;
		
		hasChanged = true;
	}	
	
	/**
	 * Because LONGITUDE_MIN is -π/4, sinPhi can turn negative, placing the eye on the opposite
	 * side of the origin.
	 */
	@Override
	public void rotate(float dx, float dy) {
		latitude = latitude - (dx / 900.0f);
		longitude = longitude + (dy / 6000.0f);
		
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
		
		translate(0, 0);
		
		hasChanged = true;
	}
	
	/**
	 * Multiplying the negative minimum by 1.1 also widens it, e.g. -0.785 becomes about -0.864.
	 */
	@Override
	public void setFarther() {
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
