/*
 * Stores favourite flags as booleans in the private preferences file "Stared", under keys of the
 * form category#id, e.g. "news#42". Toggling reads the current flag and writes its opposite, and
 * listing scans every key with the category prefix. The image helpers show a starred or unstarred
 * icon on an ImageView; when linked, each click toggles the flag and repaints the icon.
 */
package com.syratec.android.common.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.syratec.android.common.network.CLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteUtil {
	private static final String PREF_FAV = "Stared";

	private static final String getPrefKey(String category, int ID) {
		return new StringBuffer(category).append('#').append(ID).toString();
	}

	private static final void setFavorite(Context c, String category,
			int ID, boolean addToFav) {
		SharedPreferences settings = c.getSharedPreferences(PREF_FAV,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean((getPrefKey(category, ID)), addToFav);
		// commit writes before returning, so an isFavorite or list call right after sees the
		// change.
		editor.commit();

	}

	public static final boolean isFavorite(Context c, String category,
			int ID) {
		SharedPreferences settings = c.getSharedPreferences(PREF_FAV,
				Activity.MODE_PRIVATE);
		// An id that was never stored counts as not favourite.
		return settings.getBoolean(getPrefKey(category, ID), false);
	}

	protected static final List<Integer> getPreferateIdList(Context c, String category) {
		List<Integer> r = new ArrayList<Integer>();
		SharedPreferences settings = c.getSharedPreferences(PREF_FAV,
				Activity.MODE_PRIVATE);
		Map<String, ?> allPrefs = settings.getAll();
		// The '#' keeps category "news" from matching keys of category "newsletter".
		String startWith = category + "#";
		int catLen = startWith.length();
		for (String key : allPrefs.keySet()) {
			// Keys toggled back to false stay in the file, so the stored value is checked, not
			// just the key.
			if (key.startsWith(startWith) && settings.getBoolean(key, false)) {
				// Takes the text after the prefix, e.g. "news#42" with a prefix length of 5 gives
				// 42. A non-numeric suffix throws NumberFormatException to the caller.
				int iKey = Integer.parseInt(key.substring(catLen));
				// Id 0 is left out even when flagged.
				if (iKey != 0)
					r.add(iKey);

			}
		}
		return r;
	}
	public static final void toggleFavorite(Context c,String category, int id){
		boolean add = !FavoriteUtil.isFavorite(c, category, id);
		CLog.d("Set favorite ID=",id+" : "+add);
		FavoriteUtil.setFavorite(c,category, id, add);
	}

	private static final void setButtonImage(ImageView button, String category,
			int ID,  int starredIconResId, int unstarredIconResId) {
		button.setImageResource(FavoriteUtil.isFavorite(
				button.getContext(), category, ID) ? starredIconResId
				: unstarredIconResId);
	}

	public static final void linkFavoriteImage(final ImageView button,
			final String category, final int ID, int starredIconResId,
			int unstarredIconResId) {
		// The listener toggles through the context captured from the button here.
		final Context context = button.getContext();
		setButtonImage(button, category, ID,  starredIconResId, unstarredIconResId);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteUtil.toggleFavorite(context, category, ID);
				// Repaints after the write, so the icon shows the new flag.
				setButtonImage((ImageView) v, category, ID,
						 starredIconResId, unstarredIconResId);
			}
		});
	}
	public static final void linkFavoriteImage(Activity parent,
			int buttonResId, String category, int ID) {
		// Uses the platform's big star drawables for the on and off states.
		linkFavoriteImage((ImageView) parent.findViewById(buttonResId),
				category, ID, 
				android.R.drawable.star_big_on, android.R.drawable.star_big_off);
	}
	/**
	 * Only repaints and attaches no click listener, for when the flag may have changed elsewhere.
	 */
	public static final void refreshFavoriteImage(Activity parent,int resId,String category, int ID) {
		final ImageView button=((ImageView) parent.findViewById(resId));
		setButtonImage(button, category, ID,  
				 android.R.drawable.star_big_on, android.R.drawable.star_big_off);
	}

}
