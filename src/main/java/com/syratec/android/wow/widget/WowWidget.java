/*
 * Keeps home screen character widgets current. onUpdate shows a default layout for each widget id
 * and starts UpdateService. The service builds the view off the main thread from the character and
 * style saved for that widget, attaches a click that opens the profile screen, pushes the result
 * to AppWidgetManager and stops itself. Building draws the stored profile at once, while a second
 * thread refreshes it and saves its region for later updates.
 */
package com.syratec.android.wow.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;

/**
 * Character widget provider
 */
public class WowWidget extends AppWidgetProvider {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_WIDGET_STYLE = "extra_widget_style";
	public static final String EXTRA_WIDGET_IS_CONFIGURING="extra_widget_config";

	/**
	 * Scheme of the per-widget data URIs, which make intents for different widget ids distinct.
	 */
	public static final String URI_SCHEME = "syratec";

	/** {@inheritDoc} */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			CLog.init(context);
			// Get all ids
			final int count = appWidgetIds.length;
			for (int i = 0; i < count; i++) {
				int appWidgetId = appWidgetIds[i];

				// Get the layout for the App Widget
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_char_view);

				// Tell the AppWidgetManager to perform an update on the current
				// app
				// widget
				appWidgetManager.updateAppWidget(appWidgetId, views);

				// Build the intent to call the service
				Intent intent = new Intent(context, UpdateService.class);
				// The service reads this id back; a missing id becomes 0.
				intent.putExtra(EXTRA_WIDGET_ID, appWidgetId);

				// Update the intent. The intent must be different per widget
				intent.setData(Uri.withAppendedPath(
						Uri.parse(URI_SCHEME + "://widget/id/"),
						String.valueOf(appWidgetId)));

				// Update the widget via the service
				context.startService(intent);
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	private static void bindConfigOnClick(Context context, RemoteViews views,
			int appWidgetId) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME
				+ "://widget/id/"), String.valueOf(appWidgetId)));
		// Request code 0 is shared, so the differing data URI is what keeps one PendingIntent per
		// widget; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_root_view,
				pendingIntent);
	}

	/**
	 * This is the update service
	 */
	public static class UpdateService extends Service {

		@Override
		public void onStart(final Intent intent, int startId) {
			// Drawing may fetch the portrait over the network, which the main thread may not do.
			new Thread(new Runnable() {
				public void run() {
					try {
						CLog.init(UpdateService.this);
						int appWidgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0);
						RemoteViews updateViews = buildUpdate(UpdateService.this, appWidgetId);
						// Null means no character is saved for this widget, so the widget keeps
						// its current view.
						if (updateViews == null)
							return;
						bindConfigOnClick(UpdateService.this, updateViews, appWidgetId);
						AppWidgetManager gm = AppWidgetManager.getInstance(UpdateService.this);
						gm.updateAppWidget(appWidgetId, updateViews);
					} catch (Exception e) {
						CLog.e(e);
					} finally {
						// Runs after success, failure and the early return alike, so each pass
						// ends by stopping the service.
						stopSelf();
					}
				}
			}).start();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		public static final RemoteViews buildUpdate(final Context context,
				int appWidgetId) {
			Wow.setContext(context);
			long favKey = Wow.getWidgetCharacterId(context, appWidgetId);
			RemoteViews views;
			if (favKey == 0)
				return null;
			try {
				// The region is derived from the favorite key and selects which favorites set is
				// loaded here and saved after the refresh.
				final int region = Favorites.getRegion(favKey);
				final FavoritesManager favMan = FavoritesManager.getInstance();
				favMan.loadRegion(context, region);
				int style = Wow.getWidgetStyle(context, appWidgetId);
				// style is the index chosen in WidgetConfigureActivity; 0 picks widget_char_view.
				int layout = WidgetConfigureActivity.LAYOUTS_STYLE[style];
				views = new RemoteViews(context.getPackageName(), layout);
				// Draw the remote view
				WowWidgetDrawer drawer = new WowWidgetDrawer(views);

				final Favorites.Profile profile = favMan.getCurrentFavorites().getProfile(
						favKey);
				if (profile == null) {
					drawer.drawError(context, "Profile not found...");
				} else {
					// Launch refresh
					new Thread(new Runnable() {
						// The refresh runs on its own thread and is not awaited, so this update
						// draws the profile as loaded, and refreshed data appears on a later
						// update.
						public void run() {
							try {
								FavoritesManager favMan = FavoritesManager.getInstance();
								favMan.refresh(profile);
								favMan.saveRegion(context, region);
							} catch (Exception e) {
								CLog.e(e);
							}
						}
					}).start();

					drawer.draw(context, profile);
				}
			} catch (Exception e) {
				CLog.e(e);
				// Any failure while building yields the plain error layout instead of a partly
				// drawn one.
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_error);
			}
			return views;
		}

	}
}
