/*
 * Helpers that look up views in the wrapped Activity by id and set their image, text, click
 * listener or visibility, with null fallbacks for images and text.
 */
package com.syratec.android.wow.incs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IncCommons {
	private Activity activity;

	public IncCommons(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * A null bitmap is replaced by the first fallback, if one is given; if it is still null, the
	 * view is not touched and keeps its earlier image.
	 */
	protected void setImageView(int id, Bitmap value, Bitmap... ifNull) {
		if (value == null) {
			if (ifNull.length == 0) {
				value = null;
			} else {
				value = ifNull[0];
			}
		}
		if (value != null) {
			final ImageView view = (ImageView) activity.findViewById(id);
			view.setImageBitmap(value);
		}
	}

	protected void setTextView(int id, String label, String... ifNull) {
		if (label == null) {
			if (ifNull.length == 0) {
				// With no fallback, a null label clears the text.
				label = "";
			} else {
				label = ifNull[0];
			}
		}
		final TextView view = (TextView) activity.findViewById(id);
		view.setText(label);
	}

	protected void setImageView(int id, int res) {
		((ImageView) activity.findViewById(id)).setImageResource(res);
	}

	protected void setOnClick(int id, View.OnClickListener listener) {
		activity.findViewById(id).setOnClickListener(listener);
	}

	protected void setVisible(int id, boolean visible) {
		activity.findViewById(id)
				.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected View findViewById(int id) {
		return activity.findViewById(id);
	}

}
