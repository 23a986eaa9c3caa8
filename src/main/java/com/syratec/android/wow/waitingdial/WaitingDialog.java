/*
 * Shows a translucent, untitled dialog whose progress is drawn as two bars sharing one
 * LinearLayout row, sized by layout weights rather than by widths.
 */
package com.syratec.android.wow.waitingdial;

import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.wow.R;

/**
 * Waiting dialog showing the progress as two weighted bars
 */
public class WaitingDialog extends AbstractWaitingDialog {
	public WaitingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Must come before setContentView, because Android only accepts window features before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_waiting);
	}

	/**
	 * Clamps the value to 0..100 so the two weights always add up to 100; for 30, the waiting bar
	 * gets 70 and the counter bar gets 30.
	 */
	@Override
    public void setPercent(float percent) {
		if (percent<0)
			percent=0;
		if (percent>100)
			percent=100;
		
		setWeight(R.id.waiting_bar, 100-percent);
		setWeight(R.id.waiting_counter_bar, percent);
    }
	
	private void setWeight(int id, float v) {
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) findViewById(id).getLayoutParams();
		params.weight=v;
		// Setting the params again makes the view lay itself out with the new weight; the cast
		// needs the bar's parent to be a LinearLayout.
		findViewById(id).setLayoutParams(params);
	}
	
}
