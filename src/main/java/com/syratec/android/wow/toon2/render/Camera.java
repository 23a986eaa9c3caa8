/*
 * Builds the scene view from device orientation combined with touch-driven orbit angles.
 * Accelerometer events recompute the rotation matrix R from smoothed readings on the sensor
 * thread, and look reads R under the same lock, turning pitch, roll and azimuth plus latitude into
 * GL rotations. translate, rotate and zoom adjust latitude, height and distance within clamped
 * bounds.
 */
package com.syratec.android.wow.toon2.render;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;

import com.syratec.android.common.opengl.CGL;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

public class Camera implements ICamera, SensorEventListener
{
	static final float PI = 3.14159f;

	float DISTANCE_MIN = 1.4f;
	float DISTANCE_MAX = 5f;
	float LONGITUDE_MAX = PI/2.0f;
	float LONGITUDE_MIN = 0.8f;
	float HAUTEUR_MIN = 0.55f;
	float HAUTEUR_MAX = 2f;
	float hauteurCamera = 1.0f;
	Point3f translation = new Point3f();
	
	/**
	 * 4x4 rotation matrix shared between onSensorChanged and look; both lock on this array.
	 */
	float[] R = new float[16];
	
	private float[] geomagnetic = new float[4];
	private float[] REALgeomagnetic;
	private float[] REALaccelerometer;
	private float[] accelerometer = new float[4];
	float[] actual_orientation = new float[3];
	
	boolean hasChanged = true;
	Point3f position = new Point3f();
	private boolean geoRead = false;
	/**
	 * Radians, axe est ouest
	 */
	float latitude = 0;
	/**
	 * Radians, axe vertical
	 */
	float longitude = PI/2.0f;
	/**
	 * Distance au centre de la scène
	 */
	float distance = (DISTANCE_MAX + DISTANCE_MIN) / 2.0f;
	
	
	@Override
	public void look(GL10 gl) {
		gl.glLoadIdentity();
		CGL.testError(gl);
		
		if (hasChanged) {
			computePosition();
		}
		
		float H = hauteurCamera + translation.z;
		
		// The eye sits at distance on +Y facing the origin with Z up; the sensor and orbit
		// rotations below are applied after this.
		GLU.gluLookAt(
			gl
			,0f, distance, 0f
			,0f, 0f, 0f
			,0f, 0f, 1f
		);		
		CGL.testError(gl);
		synchronized (R) {
			SensorManager.getOrientation(R, actual_orientation);
		}
		// getOrientation yields azimuth, pitch and roll in radians; the orbit latitude is added to
		// azimuth before conversion to degrees.
		float Z = actual_orientation[0];
				float Xadj = actual_orientation[1];
			float Yadj = actual_orientation[2];

			float X = (float)180 * Xadj / PI;
			float Y = (float)180 * Yadj / PI;
		Z = (latitude + Z) * 180 / PI;
		
		// angle de vue
		X = -45f - X;
		// Example: a pitch of -0.5 rad is -28.65 degrees, so X becomes -45 + 28.65 = -16.35; roll
		// is amplified by 1.3 and azimuth reversed.
		Y = (float) (Y * 1.3);
		Z = 180 - Z;
				
		gl.glRotatef (X, 1f, 0f, 0f);
		gl.glRotatef (Y, 0f, 1f, 0f);
		gl.glTranslatef(0f, 0f, -H);
		gl.glRotatef(Z, 0f, 0f, 1f );
		
		
		
		CGL.testError(gl);
	}
	
	/**
	 * Only position.z is derived here, as distance times cos(longitude).
	 */
	public void computePosition() {
		float cosPhi = (float)Math.cos(longitude);
		
		position.z = distance * cosPhi;
	}
	
	/**
	 * dx turns the azimuth through rotate; dy/3000 changes height, so 300 pixels of drag move it
	 * 0.1 before clamping.
	 */
	@Override
	public void translate(float dx, float dy) {
		rotate(dx, 0);
		hauteurCamera += dy / 3000.0f;
		
		if (hauteurCamera < HAUTEUR_MIN) hauteurCamera = HAUTEUR_MIN;
		if (hauteurCamera > HAUTEUR_MAX) hauteurCamera = HAUTEUR_MAX;
		
		hasChanged = true;
	}	
	
	/**
	 * latitude wraps into [0, 2π]: dx = 900 from 0 gives -1, wrapped to about 5.283; longitude is
	 * clamped instead of wrapped.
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
	
	/**
	 * Scales distance by 1 + newDist/15, e.g. 3.2 with newDist 1.5 becomes 3.52, then clamps to
	 * the distance bounds.
	 */
	@Override
	public void zoom(double newDist) {
		distance += (distance / 15.0f) * newDist;
		
		if (distance <= DISTANCE_MIN)		distance = DISTANCE_MIN;
		else if (distance > DISTANCE_MAX)	distance = DISTANCE_MAX;
		
		hasChanged = true;
	}
	
	/**
	 * Rescales the distance bounds and camera height by one ratio; translate(0, 0) then re-clamps
	 * height to the unscaled height bounds.
	 */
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
	 * Raises both longitude limits by 10%; longitude itself is clamped again only on the next
	 * rotate.
	 */
	@Override
	public void setFarther() {
		LONGITUDE_MAX *= 1.1;
		LONGITUDE_MIN *= 1.1;
		
		hasChanged = true;
	}
	
////////////////////////////////////
// SENSOR INFLUENCE
	private static final float speed = 6.0f;
    private static final float Gspeed = 12.0f;
    /**
     * Smoothing weights: each new sample counts 1/7 for acceleration and 1/13 for the magnetic
     * field, e.g. previous 0 and raw 7 give (0*6 + 7)/7 = 1.
     */
    private static final float speed2 = 1f / (speed + 1.0f);
    private static final float Gspeed2 = 1f / (Gspeed + 1.0f);


    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
 
	@Override
	public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            REALaccelerometer = event.values;
      		if (geoRead) {
      		    // Both smoothed vectors advance only here, once per accelerometer event, and only
      		    // after a magnetic reading exists so REALgeomagnetic is set.
      		    synchronized (R) {
      		        SensorManager.getRotationMatrix(R, null, getAcceleration(), getGeomagnetic());
      		    }
      		}
        } 
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            REALgeomagnetic = event.values;
            geoRead = true;
        }
	}

	public float[] getActual_orientation() {
		return actual_orientation;
	}

	private float[] getGeomagnetic() {
		geomagnetic[0] = (geomagnetic[0] * Gspeed + REALgeomagnetic[0]) *  Gspeed2;
		geomagnetic[1] = (geomagnetic[1] * Gspeed + REALgeomagnetic[1]) *  Gspeed2;
		geomagnetic[2] = (geomagnetic[2] * Gspeed + REALgeomagnetic[2]) *  Gspeed2;
		return geomagnetic;
	}
	
	private float[] getAcceleration() {
		accelerometer[0] = (accelerometer[0] * speed + REALaccelerometer[0]) *  speed2;
		accelerometer[1] = (accelerometer[1] * speed + REALaccelerometer[1]) *  speed2;
		accelerometer[2] = (accelerometer[2] * speed + REALaccelerometer[2]) *  speed2;
		return accelerometer;
	}

	@Override
	public float getInclinaison() {
		return getActual_orientation()[2];
	}

	
}
