/*
 * Turns raw touch events into press, release, drag and counted-click callbacks. onTouch stores the
 * press point and time, cancels a click when the finger strays too far, and counts a quick
 * release. onDraw, which must be called repeatedly, cancels presses held too long and reports the
 * count once the double-click window passes with no new press. Both methods share the click flags,
 * timestamps and count, so clicks are reported only while onDraw keeps being called.
 */
package com.syratec.android.wow.toon;

import android.view.MotionEvent;
import android.view.View;

import com.syratec.android.common.opengl.FixedGLSurfaceView;

import javax.vecmath.Point2f;

public abstract class AbstractInteracter implements FixedGLSurfaceView.OnTrackballListener {

	//------------------------------------- ATTRIBUTES
	
	private static final long CLICK_LIMIT = 600;
	/**
	 * After a release, onDraw waits this many milliseconds before reporting; a press inside this
	 * window extends the same click sequence.
	 */
	private static final long DOUBLE_LIMIT = 200;
	
	private long clickStart;
	private boolean shortClick; // Click start (false) or "within" a short Click sequence (true)



	private long clickEnd; // Actual Click end
	private boolean justClicked; // Just clicked (true) until appropriate delay to handle double clicks
	private int clickCount; // 0 for nothing, 1 for single click, 2 for ... double click
	
	private Point2f dragOrigin;

	
	//------------------------------------- CONSTRUCTOR
	
	public AbstractInteracter ()
	{
		this.dragOrigin		=	new Point2f();
	}
	
	//------------------------------------- METHODS
	
	public void onDraw (long currentTime)
	{
		// currentTime must come from System.currentTimeMillis, the clock that onTouch stamps with.
		if (this.shortClick && currentTime - this.clickStart > CLICK_LIMIT)
		{
			this.shortClick = false;
		}
		
		if (this.justClicked && currentTime - this.clickEnd > DOUBLE_LIMIT)
		{
			// Example: a release at 1000 raises clickCount to 1, a press at 1100 clears
			// justClicked, and a release at 1200 raises it to 2, so the first onDraw after 1400
			// reports onClick(2).
			this.onClick(this.clickCount);
			this.clickCount = 0;
			this.justClicked = false;
		}
	}
	
	public void onTouch (View v, MotionEvent e)
	{
		if (this.onViewTouch(v, e))
		{
			return;
		}
		
		final long currentTime = System.currentTimeMillis();
		
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Starting drag, save current position
			int aX = (int) e.getX();
			int aY = (int) e.getY();
			this.dragOrigin.x = aX;
			this.dragOrigin.y = aY;
			this.shortClick = true;
			this.justClicked = false;
			this.clickStart = currentTime;
			this.onTouchDown();
		}
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			// Actual click if asked
			if (this.shortClick)
			{
				this.shortClick		=	false;
				this.justClicked	=	true;
				this.clickEnd		=	currentTime;
				this.clickCount++;
			}
			this.onTouchUp();
		}
		else
		{
			float aX = e.getX();
			float aY = e.getY();
			
			final float dX = aX - this.dragOrigin.x;
			final float dY = aY - this.dragOrigin.y;
			
			// Moved too far from the origin: no longer a short click
			if 	(dX*dX + dY*dY > 130)
			{
				this.shortClick = false;
			}
			
			this.onDrag(e, dX, dY);
		}		
	}
	
	public abstract boolean onViewTouch (View v, MotionEvent e);
	public abstract void onClick (View v);
	protected abstract void onClick (int clickCount);
	
	protected abstract void onDrag (MotionEvent e, float dX, float dY);
	
	protected abstract void onTouchDown ();
	
	protected abstract void onTouchUp ();
	
	//------------------------------------ ACCESSORS
	
	public Point2f getDragOrigin() {
		return dragOrigin;
	}
	
	public float getDragOriginX ()
	{
		return this.dragOrigin.x;
	}
	
	public float getDragOriginY()
	{
		return this.dragOrigin.y;
	}


	public void setDragOriginX (float dragOriginX) {
		this.dragOrigin.x = dragOriginX;
	}
	
	
	public void setDragOriginY(float dragOriginY) {
		this.dragOrigin.y = dragOriginY;
	}
	
	public void setDragOriginX(MotionEvent e) {
		this.dragOrigin.x = e.getX();
	}
	
	public void setDragOriginY(MotionEvent e) {
		this.dragOrigin.y = e.getY();
	}
	
}
