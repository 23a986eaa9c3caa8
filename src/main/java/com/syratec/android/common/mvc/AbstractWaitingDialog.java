package com.syratec.android.common.mvc;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialogue d'attente affiché pendant les chargements de AbstractLogic.
 */
public abstract class AbstractWaitingDialog extends Dialog {

	public AbstractWaitingDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Avancement, de 0 a 100. */
	public abstract void setPercent(float percent);
}
