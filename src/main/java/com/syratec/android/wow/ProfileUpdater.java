/*
 * Refreshes every saved row of the local character table. refreshPreferates walks a cursor over
 * all rows, rebuilds a SmallCharacter from each, passes it through reloadPerso and saves it back
 * under the row's "_id". The background variant queues the same work on the shared ThreadPool
 * after CUtil.delay(5L), then refills the list when the context is a FavoriteActivity.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.database.Cursor;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.android.wow.db.DBHelper;
import com.syratec.android.wow.favorites.FavoriteActivity;

public class ProfileUpdater {

	public static void refreshPreferates(Context c) {
		DBHelper d = new DBHelper(c);
		Cursor cursor = d.getAllRows();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SmallCharacter car = d.getItem(cursor);
				car = reloadPerso(c, car);
				DBHelper.save(c, cursor.getInt(cursor.getColumnIndex("_id")), car);
				CLog.d("Reloaded:", car.getName());
				cursor.moveToNext();
			}
		} catch (Exception e) {
			CLog.e("Refresh", e);
		}
		// The cursor and helper are closed after the catch, so they are closed on the error path
		// as well.
		cursor.close();
		d.close();

	}

	public static void refreshPreferatesBackground(final Context c) {
		ThreadPool.getInstance().add(new Runnable() {
			@Override
			public void run() {
				try {
					CUtil.delay(5L);
					refreshPreferates(c);
					if (c instanceof FavoriteActivity) {
						((FavoriteActivity) c).fillData();
					}
				} catch (Exception e) {
					CLog.e("Refresh", e);
				}
			}
		});
	}

	public static SmallCharacter reloadPerso(Context c, SmallCharacter perso) {
		try {
			Integer.parseInt(perso.getRegion());
		} catch (Exception e) {
		}
		try {
			Wow.getRegion();
			if (!perso.isGuild()) {
				perso.getUrl();
			}
		} catch (Exception e) {
		}
		// The caller gets back the same instance it passed in.
		return perso;
	}
}
