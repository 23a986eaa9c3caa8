/*
 * Orbit camera that keeps a latitude, a polar angle named longitude and a distance, and
 * getPosition turns these into a point on a sphere. look places the eye at that point's x and y,
 * at the fixed height facedY, and aims at the z axis. rotate and zoom change the angles and the
 * distance within clamps.
 */
package com.syratec.android.wow.toon;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

class Camera {
	
	private static final float PI = 3.14159f;
	private float baseY;
	
	private float facedY;
	
	private float latitude;
	private float longitude;
	
	private float distance;
	
	static final float DISTANCE_MAX	=	5f;
	static final float DISTANCE_MIN	=	1.3f;
	
	Point3f translation;
	
	public Camera() {
		facedY = 1.6f;
		
		this.latitude = 0;
		this.longitude = PI / 2;
		this.distance = 3.15f;
		translation		=	new Point3f ();
	}
	
	public void look(GL10 gl) {
		gl.glLoadIdentity();
				
		Point3f position = getPosition ();
		// The eye height is facedY rather than position.z; z instead lowers the target by half, so
		// raising the orbit tilts the view down. Example: distance 3.15 and longitude 0.8 give z
		// of about 2.19, aiming about 1.10 below facedY.
		GLU.gluLookAt(gl, position.x, position.y, facedY,
					0, 0, facedY - position.z / 2,
					0, 0, 1);
	}
	
	public Point3f getPosition() {
		float clat = (float) Math.cos(latitude);
		float slat = (float) Math.sin(latitude);
		float clon = (float) Math.cos(longitude);
		float slon = (float) Math.sin(longitude);
		Point3f dir = new Point3f(distance * slon * clat,
								distance * slon * slat,
								distance *clon);
		
		return dir;
	}
	
	public void rotate(float deltaLatitude, float deltaLongitude) {
		latitude += deltaLatitude;
		longitude += deltaLongitude;		
		
		while(latitude < 0) {
			latitude += 2*PI;
		}//while
		while(latitude > 2*PI) {
			latitude -= 2*PI;
		}//while
		
		// Longitude is the angle from +z: PI/2 keeps the camera level, with z about 0, and 0.8 rad
		// is the steepest tilt allowed.
		if(longitude > PI / 2) {
			longitude = PI / 2;
		}//if
		else if(longitude <= 0.8) {
			longitude = 0.8f;
		}//else
	}
	
	public void zoom(double d) {
		// The step is proportional: distance 3 with d = 1 gives 3.2, which is then clamped to
		// [1.3, 5]. setDistance bypasses this clamp.
		this.distance += distance / 15 * d;
		
		if(this.distance <= DISTANCE_MIN) {
			this.distance = DISTANCE_MIN;
		}//if 
		else if(this.distance > DISTANCE_MAX) {
			this.distance = DISTANCE_MAX;
		}//else 
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public void setFacedY(float aFacedY) {
		// Zero is treated as unset and replaced by the default 1.6.
		this.facedY = aFacedY == 0.0f ? 1.6f : aFacedY;

	}

	public void setBaseY(float baseY) {
		this.baseY = baseY;
	}
}
