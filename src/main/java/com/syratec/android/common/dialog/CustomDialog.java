/*
 * Builds an AlertDialog whose whole look comes from a caller-supplied layout. The Builder collects
 * a title, a message or custom content view, and two optional buttons. create inflates the layout
 * and fills the views found under the platform ids title, message, content, button1 and button2.
 * Setters only store values and nothing touches views until create, so every setter must be called
 * before it. Button clicks are forwarded to the stored DialogInterface listeners with the dialog
 * and the matching button constant.
 */
package com.syratec.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Exemple XML a passer a create(): <FrameLayout
	 * xmlns:android="http://schemas.android
	 * .com/apk/res/android" android:layout_width="fill_parent"
	 * android:layout_height="wrap_content" android:orientation="horizontal" >
	 * 
	 * <TextView android:id="@android:id/title" android:layout_width="wrap_content"
	 * android:layout_height="wrap_content" android:paddingLeft="4dip" /> <LinearLayout
	 * android:id="@android:id/content" android:orientation="vertical"
	 * android:layout_width="fill_parent" android:layout_height="fill_parent">
	 * </LinearLayout>
	 * 
	 * <LinearLayout android:layout_width="fill_parent"
	 * android:layout_height="wrap_content" android:gravity="center_horizontal" >
	 * <Button android:id="@android:id/button1" android:layout_width="wrap_content"
	 * android:layout_height="wrap_content" android:layout_weight="0" /> <Button
	 * android:id="@android:id/button2" android:layout_width="wrap_content"
	 * android:layout_height="wrap_content" android:layout_weight="1" /> </LinearLayout>
	 * </FrameLayout>
	 */
	public static class Builder {
		/**
		 * Resolves the int setters' string resources and supplies both the inflater and the
		 * dialog's context in create.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Package-private, unlike its siblings, but read only by the click wrapper in create.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Context.getText returns a CharSequence; the cast assumes the resource is an unstyled
			// string.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String)context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String)context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the dialog from the given theme and layout.
		 */
		public CustomDialog create(int dialogTheme, int dialogLayout) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout argument must contain every id looked up below, because findViewById
			// returns null for a missing id and the casts and calls would then throw.
			final CustomDialog dialog = new CustomDialog(context,dialogTheme);
			// Inflated with no parent, then attached through addContentView with full width and
			// wrapped height.
			View layout = inflater.inflate(dialogLayout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(android.R.id.title)).setText(title);

			// A null text hides button1 entirely; a text with a null listener shows the button,
			// but this builder attaches no click handling to it.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(android.R.id.button1))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button1)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the listener runs here and nothing in this wrapper dismisses
							// the dialog, so the listener must do that if needed.
							positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(android.R.id.button1)
						.setVisibility(View.GONE);
			}
			// Same rules as the positive button, applied to button2 with BUTTON_NEGATIVE.
			if (negativeButtonText != null) {
				((Button) layout.findViewById(android.R.id.button2))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button2))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(android.R.id.button2)
						.setVisibility(View.GONE);
			}
			// A message wins over a content view: when both are set the content view is never
			// added. With neither set, the content area is left as inflated.
			if (message != null) {
				((TextView) layout.findViewById(android.R.id.message))
						.setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(android.R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(android.R.id.content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The dialog is returned without being shown; the caller must call show().
			return dialog;
		}
	}
}
