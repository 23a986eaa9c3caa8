/*
 * Toggles a gem image between lit and unlit on each click and shows a short toast naming the new
 * state. The constructor registers the object as both the touch and the click listener of the
 * image. A touch-down gives a haptic tap and shows a pressed image, which onClick then replaces.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syratec.android.common.network.CLog;

public class GemHandler implements View.OnClickListener, View.OnTouchListener {
	private boolean selected = false;
	private ImageView gem;
	private Context context;

	public GemHandler(Context c, ImageView gem) {
		context = c;
		this.gem = gem;
		gem.setOnTouchListener(this);
		gem.setOnClickListener(this);
	}

	public void onClick(View arg0) {
		selected = !selected;
		gem.setImageResource(selected ? R.drawable.gem_lite : R.drawable.gem_unlite);
		if (selected) {
			activate();
		} else {
			desactivate();
		}
	}

	private void activate() {
		CLog.log("GEM", "Activated");
		// Activation shows "Mooooooo!" with about 1% chance (5% × 20%) and "Perfect Gem Activated"
		// with about 4%. Otherwise it shows "Gem Activated".
		if (Math.random() > 0.95) {
			if (Math.random() > 0.8) {
				say("Mooooooo!");
			} else {
				say("Perfect Gem Activated");
			}
		} else {
			say("Gem Activated");
		}
	}

	private void desactivate() {
		CLog.log("GEM", "Deactivated");
		say("Gem Deactivated");
	}

	private void say(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			gem.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			gem.setImageResource(R.drawable.gem_selected);
		}
		// Returning false lets the event continue, so the click still toggles the gem.
		return false;
	}
}
