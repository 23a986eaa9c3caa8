package com.ki.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Base class for Gallery activities.
 * 
 */
public class KiActivity extends Activity {

	// ----------------------------------------------------------------------------------------
	//
	// PRIVATE VAR
	//
	// ----------------------------------------------------------------------------------------
	
	/** gesture detector */
	GestureDetector gestureDetector;   
	
	/** View to draw the gallery in */
	private GalleryView galleryView;

	// ----------------------------------------------------------------------------------------
	//
	// METHODS
	//
	// ----------------------------------------------------------------------------------------

	/**
	 * Called when activity is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Call base class's event handler
		super.onCreate(savedInstanceState);
		gestureDetector =  new GestureDetector(new GestureListener()); 

		// The controller is not stored here; it only receives a reference to this activity.
		new ActivityController(this);

		/////////////////////////////
		// Initialize GalleryView
		this.galleryView = new GalleryView(this.getApplicationContext());

		/////////////////////////////
		// Assign widget to the Activity
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Fill-parent in both directions makes the gallery view cover the whole window.
		this.setContentView(galleryView, params);

        Toast.makeText(getApplicationContext(), "TEST MODE", Toast.LENGTH_LONG).show();

	}

	/**
	 * Called when the activity is destroyed
	 */
	@Override
    protected void onDestroy() {
		// Call base class's event handler
    	super.onDestroy();
    	GalleryLog.log("DESTROY");
    	// galleryView is assigned in onCreate, so it is non-null whenever onDestroy runs.
    	this.galleryView.release();	

    }

    /**
     * Called when the activity is in its paused state
     */
    @Override
    protected void onPause() {
    	// Android requires each lifecycle override to call super, or it throws
    	// SuperNotCalledException.
    	super.onPause();
    }

    /**
     * Called when the activity is in its stopped state
     */
	@Override
	protected void onStop() {
		super.onStop();
    	GalleryLog.log("STOP");
	}
	
}
