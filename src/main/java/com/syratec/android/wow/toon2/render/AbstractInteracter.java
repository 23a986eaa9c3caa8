package com.syratec.android.wow.toon2.render;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.syratec.android.common.opengl.FixedGLSurfaceView;

import javax.vecmath.Point2f;

/**
 * Turns raw touch events into drags, two-finger zooms and tap sequences. A tap sequence is
 * reported from draw once DOUBLE_LIMIT ms pass with no new press.
 */
public abstract class AbstractInteracter implements FixedGLSurfaceView.OnTrackballListener
{
    /**
     * A press held longer than this many milliseconds stops counting as a click. The check happens
     * in draw.
     */
    private static final long CLICK_LIMIT = 600;
    /**
     * Quiet gap in milliseconds after the last release before onClick(count) fires. A new press
     * inside the gap adds to the same sequence.
     */
    private static final long DOUBLE_LIMIT = 200;
    
	private Point2f dragOrigin = new Point2f();
    
    private boolean shortClick;

    // gestion double click
    private long clickStart;

    private long clickEnd;
    private boolean justClicked;
    
    // multi touch
    int mode = NONE;
    
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    float oldDist = 1f;
    
    /**
     * Gère l'expiration du click simple et déclenche le click multiple une fois le délai écoulé
     * 
     * @param now l'heure courante en millisecondes
     */
    public void draw(long now) {
    	// simple click
        if ( shortClick ) {
            // Expiry is only checked when draw runs, so its precision follows the frame rate.
            if ( now - clickStart > CLICK_LIMIT) {
                // cancel shortClick mode
            	shortClick = false;
            }
        }
    	
        // double click
    	if ( justClicked ) {
    		// ACTION_DOWN clears justClicked, so taps in quick succession keep adding to
    		// clickCount. Only a full gap with no new press delivers the count.
    		if ( now - clickEnd > DOUBLE_LIMIT ) {
    			onClick(clickCount);
    			clickCount = 0;
    			justClicked = false;
    		}
    	}
    }

	/**
	 * Reset only after onClick fires in draw.
	 */
	private int clickCount; 
									 
	/**
	 * Appeler dans le onTouch de la View
	 * @param v la vue (normalement le GLView)
	 * @param event l'événemennt de touch
	 */
    public void onTouch(View v, MotionEvent event) {
    	// A subclass returning true consumes the event, and no click or drag state changes.
    	if ( !onViewTouch(v, event) ) {
            long now = System.currentTimeMillis();
           
            // Masking removes the pointer index bits, so multi-touch actions match their base
            // constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) 
            {
	            case MotionEvent.ACTION_DOWN: 
	            {
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	                
	                dragOrigin.x = x;
	                dragOrigin.y = y;
	                
	                shortClick = true;
	                mode = DRAG;
	                justClicked = false;
	                clickStart = now;
	                
	                onTouchDown(); 
	            } break;
	            
                // Lifting either finger ends a pending tap. The mode is left as is until the next
                // ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_UP:
	            {
                	if ( shortClick )
	                {
	                    shortClick = false;
	                    justClicked = true;
	                    clickEnd = now;
	                    
	                    clickCount++;
	                }
	                
	                onTouchUp();
	            } break;
	            
	            case MotionEvent.ACTION_MOVE:
	            {
	            	if (mode == DRAG) {
	                    float x = event.getX();
	                    float y = event.getY();
	
	                    float diffX = (x - dragOrigin.x);
	                    float diffY = (y - dragOrigin.y);
	                    
	                    // Squared pixels: moving more than sqrt(130), about 11.4 px, from the
	                    // press point cancels the click.
	                    if ( diffX * diffX  + diffY * diffY > 130) {
	                        shortClick = false;
	                    }
	                    	                    
	                    // Deltas are measured from the press point, not the previous move. A
	                    // subclass wanting step deltas must move the origin with the setters.
	                    onDrag(event, diffX, diffY);
	                    
	            	} else if (mode == ZOOM && event.getPointerCount() > 1) {
	            		float newDist = spacing(event);
	                    // oldDist is not updated, so scale is relative to the pinch start.
	                    // Starting 200 px apart, 220 px gives 1.1, which zooms. 210 px gives 1.05,
	                    // inside the dead band, and is passed on as a two-finger drag.
	                    if (newDist > 5f) {
	                    	float scale = newDist / oldDist;
	                    	
	                    	// seuil, le zoom ne doit pas être trop sensible
	                    	if (scale < 0.93 || scale > 1.07) {
		                    	onZoom(scale);
	                    	} else {
	                            float x = event.getX();
	                            float y = event.getY();
	
	                            float diffX = (x - dragOrigin.x);
	                            float diffY = (y - dragOrigin.y);
	            	            onDoubleDrag(event, diffX, diffY);
	                    	}
	                    }
	            	}
	            	
	            } break;          
	            
	            case MotionEvent.ACTION_POINTER_DOWN:
	                // Needs two pointers, which this action guarantees.
	                oldDist = spacing(event);
	                
	                // Deactivate click and double click
	                shortClick = false;
	                justClicked = false;
	                
	                // Fingers closer than 5 px stay in DRAG. This also keeps oldDist well away
	                // from zero as the divisor for scale.
	                if (oldDist > 5f) {
						mode = ZOOM;
					}
	            break;
            }
        }
    }
    
    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
       // Only pointer indices 0 and 1 are used; further fingers are ignored.
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 
     * @param v la vue (normalement le GLView)
     * @param event l'événemennt de touch
     * @return true si l'intéraction est gérée entièrement, (on ne fait rien d'autre dans le onTouch, on abandonne)
     */
    public abstract boolean onViewTouch(View v, MotionEvent event);
    
    /**
     * Eléments à démarrer ou à arréter
     */
    protected abstract void onTouchDown();
    protected abstract void onTouchUp();

    protected abstract void onDrag(MotionEvent event, float dX, float dY);
    protected abstract void onZoom(float amount);
    
    /**
     * Vue cliqué et relachée
     * @param v la vue (normalement le GLView)
     */
    public abstract void onClick(View v);
    
    /**
     * Appelé lorsqu'il s'agit d'un click.<br>
     * C'est à dire posé, levé et distance inférieure à un facteur de proximité
     * @param clickSeq De 1 (simple click) à n (click de degrés n)
     */
    protected abstract void onClick(int clickSeq);

    protected abstract void onDoubleDrag(MotionEvent event, float dX, float dY);

	/**
	 * Returns the live point, so changes made by the caller shift later drag deltas.
	 */
	public Point2f getDragOrigin() {
		return dragOrigin;
	}
	
	public float getDragOriginX() {
		return dragOrigin.x;
	}

	public float getDragOriginY() {
		return dragOrigin.y;
	}
	
	public void setDragOriginX(float newX) {
		dragOrigin.x = newX;
	}

	public void setDragOriginY(float newX) {
		dragOrigin.y = newX;
	}
	
	public void setDragOriginX(MotionEvent event) {
		dragOrigin.x = event.getX();
	}

	public void setDragOriginY(MotionEvent event) {
		dragOrigin.y = event.getY();
	}

}
