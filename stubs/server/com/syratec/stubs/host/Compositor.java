package com.syratec.stubs.host;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * Stand-in for the window compositor's part in a SurfaceView, which Robolectric doesn't run: once the view is
 * attached and laid out at a size, its holder's callbacks get surfaceCreated, then surfaceChanged at each new
 * size; when the view is detached, surfaceDestroyed.
 */
@Implements(android.view.SurfaceView.class)
public class Compositor extends ShadowSurfaceView implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener {

	private boolean listening;
	private boolean created;

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		if (!listening) {
			listening = true;
			realView.addOnLayoutChangeListener(this);
			realView.addOnAttachStateChangeListener(this);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		boolean sized = right > left && bottom > top;
		if (sized && !created) {
			created = true;
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks()))
				callback.surfaceCreated(getFakeSurfaceHolder());
			getFakeSurfaceHolder().emitSurfaceChanged(getFakeSurfaceHolder().getRequestedFormat(), right - left, bottom - top);
		} else if (sized && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
			getFakeSurfaceHolder().emitSurfaceChanged(getFakeSurfaceHolder().getRequestedFormat(), right - left, bottom - top);
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		if (created) {
			created = false;
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks()))
				callback.surfaceDestroyed(getFakeSurfaceHolder());
		}
	}
}
