package com.syratec.android.wow.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.syratec.android.wow.Wow;

/**
 * Configuration adapter
 */
public class WidgetConfigInfo {
	/**
	 * Extra keys used on the result and forwarded intents.
	 */
	public static final String EXTRA_WIDGET_STYLE = "extra_string_widget_style";
	public static final String EXTRA_CHAR_ID = "extra_string_id_char";
	public static final int REQUEST_CODE = 12345;

	/**
	 * The source activity receives every setResult, finish and startActivityForResult call.
	 */
	public WidgetConfigInfo(Activity source) {
		super();
		this.source = source;
	}

	/**
	 * The widget
	 * 
	 * @return the configured widget id, AppWidgetManager.INVALID_APPWIDGET_ID if none
	 */
	public int getWidgetId() {
		return mAppWidgetId;
	}

	/**
	 * The widget style
	 * 
	 * @return the configured widget style
	 */
	public int getWidgetStyle() {
		return mAppWidgetStyle;
	}

	/**
	 * Set the widget style
	 * 
	 * @param s
	 *            the widget style
	 */
	public void setWidgetStyle(int s) {
		mAppWidgetStyle = s;
	}

	/**
	 * Configure the activity
	 */
	public void configure() {
		// With no extras, the widget id stays INVALID_APPWIDGET_ID and configuring stays false.
		Intent intent = source.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			isConfiguring = extras.getBoolean(WowWidget.EXTRA_WIDGET_IS_CONFIGURING, false);
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Backing out before finishConfiguration leaves the result cancelled.
			source.setResult(Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Finished the configuration with the favorite character id
	 * 
	 * @param charId
	 */
	public void finishConfiguration(long charId) {
		// Stores the character and style under the widget id, where the update service reads them
		// back.
		Wow.setWidgetCharacter(source, mAppWidgetId,
				charId);
		Wow.setWidgetStyle(source, mAppWidgetId, mAppWidgetStyle);
		// Return the success
		Intent resultValue = new Intent();
		source.setResult(Activity.RESULT_OK, resultValue);
		// The result carries the widget id, character id and style.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				mAppWidgetId);
		resultValue.putExtra(EXTRA_CHAR_ID,
				charId);
		resultValue.putExtra(EXTRA_WIDGET_STYLE, mAppWidgetStyle);
		source.finish();
	}

	/**
	 * Finished the configuration with the favorite character id
	 * 
	 * @param intent
	 *            the returning intent from the configuration
	 */
	public void finishConfiguration(Intent intent) {
		// A missing extra gives charId 0, which the update service treats as no character and
		// skips drawing.
		long charId = intent
				.getLongExtra(WidgetConfigInfo.EXTRA_CHAR_ID, 0);
		finishConfiguration(charId);
	}

	/**
	 * Embed this information and forward it to the favorite activity
	 * 
	 * @param i
	 *            to embed the information
	 */
	public void continueConfiguration(Intent i) {
		// The current style is stored before the child starts, so it is kept even if no result
		// comes back.
		Wow.setWidgetStyle(source, mAppWidgetId, mAppWidgetStyle);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		i.putExtra(WowWidget.EXTRA_WIDGET_STYLE, mAppWidgetStyle);
		i.putExtra(WowWidget.EXTRA_WIDGET_IS_CONFIGURING, isConfiguring);
		source.startActivityForResult(i, WidgetConfigInfo.REQUEST_CODE);
	}
	
	/**
	 * 
	 * @return true if the user is configuring the widget, false otherwize
	 */
	public boolean isConfiguringWidget() {
		return isConfiguring;
	}
	
	/**
	 * Set the configuring state
	 * @param conf true if you are configuring the widget
	 */
	public void setConfiguring(boolean conf) {
		isConfiguring=conf;
	}
	
	
	private Activity source;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private int mAppWidgetStyle = 0;
	private boolean isConfiguring = false;
}
