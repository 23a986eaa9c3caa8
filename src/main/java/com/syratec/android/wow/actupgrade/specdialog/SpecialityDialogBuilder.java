/*
 * Fills a dialog with one clickable row per speciality of the profile's class, then reports the
 * chosen code to a listener. make creates the dialog and hands it to buildView. buildView inflates
 * the layout, fills one child row per speciality and hides the rest. Each visible row starts its
 * own background thread to fetch a 36-pixel icon, then posts it back through a Handler, so the row
 * text appears first and the icon later.
 */
package com.syratec.android.wow.actupgrade.specdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;
import com.syratec.wow.wowhead.WHSearchUrlBuilder;

import java.util.List;

public class SpecialityDialogBuilder {
	public static interface OnSpecialityClickListener {
		public void onSpecialityClick(String spec);
	}

	public static View buildView(final Context context, final Dialog dialog, final CharacterProfile profile, final OnSpecialityClickListener listener) {
		final WHSearchUrlBuilder.LOCALE locale = WHSearchUrlBuilder.LOCALE.buildFrom(Wow.getLocale());
		final int classe = profile.getClassNumber();
		final List<String[]> specialites = WHSearchUrlBuilder.getInstance().getSpecialites(classe, locale);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_speciality, null);
		// Created on the calling thread, so buildView must run on a thread with a Looper, normally
		// the UI thread; icons are posted back here because views may only be touched on that
		// thread.
		final Handler handler = new Handler();
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View sCase = layout.getChildAt(i);
			// Rows are matched to specialities by index: with three specialities and four child
			// rows, rows 0 to 2 are filled and row 3 is hidden.
			if (i < specialites.size()) {
				sCase.setVisibility(View.VISIBLE);
				// Each entry holds the code at index 0, the display name at index 1 and the icon
				// name at index 2.
				final String[] spec = specialites.get(i);
				final TextView nameText = (TextView) sCase.findViewById(R.id.item_name);
				final ImageView iconeView = (ImageView) sCase.findViewById(R.id.item_icon);
				nameText.setText(spec[1]);
				final String iconName = spec[2];
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String iconUrl = profile.makeStaticUrl(Item.getSizedIconUrl(36, iconName)).toLowerCase();
							final Bitmap bitmap = Network.getImage(context, iconUrl);
							handler.post(new Runnable() {
								@Override
								public void run() {
									iconeView.setImageBitmap(bitmap);
								}
							});
						}
						catch (Exception e) {
							// A failed URL build or download is only logged; the row keeps its
							// text and shows no icon.
							CLog.e(e);
						}
					}
				}).start();
				// With a null listener the rows are still shown but are not clickable.
				if (listener != null) {
					final String codeSpec = spec[0];
					sCase.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Closes the dialog first, then passes the speciality code, not its
							// display name, to the listener.
							dialog.dismiss();
							listener.onSpecialityClick(codeSpec);
						}
					});
				}
			}
			else {
				sCase.setVisibility(View.GONE);
			}
		}

		return layout;
	}

	public static void make(final Context context, final CharacterProfile profile, final OnSpecialityClickListener listener) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle("Choose your speciality");
		dialog.setContentView(buildView(context, dialog, profile, listener));
		dialog.show();
	}
}
