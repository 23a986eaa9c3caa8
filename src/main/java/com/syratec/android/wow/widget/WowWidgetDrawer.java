/*
 * Fills the character fields of a widget layout from a profile through the WidgetDrawer base, so
 * the same calls serve both RemoteViews for home screen widgets and inflated views for the
 * preview. draw also sends a view event and loads a missing portrait, while drawError blanks the
 * fields and shows an unknown icon.
 */
package com.syratec.android.wow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.widget.WidgetDrawer;
import com.syratec.android.wow.R;
import com.syratec.android.wow.favorites.Favorites;

/**
 * Draws a character profile into a widget or a view group
 */
public class WowWidgetDrawer extends WidgetDrawer {
	/** Contructor */
	public WowWidgetDrawer(RemoteViews remoteViews) {
		super(remoteViews);
	}

	/** Contructor */
	public WowWidgetDrawer(ViewGroup view) {
		super(view);
	}

	public void draw(Context context, Favorites.Profile perso) {
        EventTracker.sendAsync(EventTracker.Categories.VIEW, EventTracker.Sources.WOW_DROID_ARMORY,
                EventTracker.Targets.WIDGET, 0L);
        
		setTextViewText(R.id.widget_char_name, perso.getName());
		setTextViewText(R.id.widget_char_realm, perso.getRealm());

		setTextViewText(R.id.widget_char_type, perso.getRaceName() + " "
				+ perso.getClassName());
		// Concatenation turns the int level into text; for example, 85 becomes "85".
		setTextViewText(R.id.widget_level, "" + perso.getLevel());
		setPersoImage(context, perso);
		// Must follow setPersoImage, which fills in the image first.
		setImageViewBitmap(R.id.widget_char_icon, perso.getImage());
	}

	private void setPersoImage(Context context, Favorites.Profile perso) {
		// Fetches only when the profile has no bitmap and stores the result, falling back to the
		// error bitmap, so later draws of the same profile object skip the network.
		if (perso.getImage() == null) {
			String iconFullUrl = perso.getIconFullUrl();
			Bitmap bitmap = Network.getImage(context, iconFullUrl);
			if (bitmap == null)
				bitmap = ((BitmapDrawable) context.getResources().getDrawable(
						R.drawable.bitmap_error)).getBitmap();
			perso.setImage(bitmap);
		}
	}

	public void drawError(Context context, String msg) {
		setTextViewText(R.id.widget_char_name, msg);
		setTextViewText(R.id.widget_char_realm, "");
		setTextViewText(R.id.widget_char_type, "");
		setTextViewText(R.id.widget_level, "");
		setImageViewBitmap(R.id.widget_char_icon, ((BitmapDrawable) context
				.getResources().getDrawable(R.drawable.inv_unknown))
				.getBitmap());

	}
}
