/*
 * Shows a title-less screen, full screen when the notification bar preference is set, whose body
 * is the translated HTML message for "armory.labels.nocharacter", drawn in a transparent WebView.
 * Each resume logs a navigation entry and sends an asynchronous open-activity event.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;

public class NoCharErrorActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (WowPrefsActivity.getHideNotificationBar(this)) {
			// No Notification Bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		Wow.setContext(this);
		setContentView(R.layout.activity_no_char);

		WebView content = (WebView) findViewById(R.id.error_message);
		String htmlMsg = WTr.getTranslationOf(this, "armory.labels.nocharacter");
		content.setBackgroundColor(Color.TRANSPARENT);
		// The asset base URL makes relative references in the message resolve against the app's
		// assets.
		content.loadDataWithBaseURL("file:///android_asset/xx.html", htmlMsg, null, "UTF-8", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.log("NAV", "NoCharError");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

}
