/*
 * Shows the help screen: buttons that open preferences, region choice, messages, FAQ, blog,
 * donation, cache purge and a debug mail, plus a badge with the unread message count. onCreate
 * applies the window feature and the optional fullscreen flag before setContentView, routes every
 * button to the single onClick dispatcher, and fills the badge from the count kept in preferences.
 * onResume logs the visit and sends a navigation event each time the screen comes back.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;

public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		
		super.onCreate(savedInstanceState);
		Wow.setContext(this);
		// Window features must be requested before setContentView adds content, so this has to
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen is applied only when the user's preference asks to hide the notification bar.
		if(WowPrefsActivity.getHideNotificationBar(this))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Wow.setContext(this);
		
		setContentView(R.layout.activity_help);
		
		findViewById(R.id.help_options).setOnClickListener(this);
		findViewById(R.id.help_purge_cache).setOnClickListener(this);
		findViewById(R.id.help_choose_region).setOnClickListener(this);
		findViewById(R.id.help_blog).setOnClickListener(this);
		findViewById(R.id.help_faq).setOnClickListener(this);
		findViewById(R.id.help_donate).setOnClickListener(this);
		findViewById(R.id.help_messages).setOnClickListener(this);
		findViewById(R.id.help_send_mail).setOnClickListener(this);
		
		displayUnreadMessageCount();

	}
	
	private void displayUnreadMessageCount() {
		// The count is stored as text; exactly "0" hides the badge, and any other value, such as
		// "3", is shown as it is.
		String nb = WowPrefsActivity.getLastMessageCount(this);
		
		TextView messageNumberTextView = (TextView) findViewById(R.id.menu_message_number);
		
		if (nb.equals("0")) {
			messageNumberTextView.setVisibility(View.GONE);
		} else {
			messageNumberTextView.setVisibility(View.VISIBLE);
			messageNumberTextView.setText(nb);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CLog.log("NAV", "Help");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY ,
				Wow.getActivityId(this));
	}
	
	@Override
	public void onClick(View v) {
		// Each branch tests a distinct view id, so one click runs at most one action even though
		// the checks are not chained with else.
		if (v.getId() == R.id.help_options) {
			Controller.startPreferences(this);
		}
		
		if (v.getId() == R.id.help_purge_cache) {
			// The drawable id is handed to the purge routine along with this context.
			CacheManager.purgeCache(this, R.drawable.error);
		}

		if (v.getId() == R.id.help_send_mail) {
			sendDebugMail();
		}
		if (v.getId() == R.id.help_faq) {
			readFaq();
		}
		
		if (v.getId() == R.id.help_messages) {
			Controller.startMailActivity(this);
		}

		if (v.getId() == R.id.help_blog) {
			readBlog();
		}

		if (v.getId() == R.id.help_donate) {
			openDonateScreen();
		}

		if (v.getId() == R.id.help_choose_region) {
			Controller.startOptionsChooseRegion(this);
		}
	
	}

	private void openDonateScreen() {
		Controller.startDonate(this);
	}

	private void readFaq() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Wow.FAQ_URL));
		startActivity(myIntent);
	}

	private void readBlog() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Wow.BLOG_URL));
		startActivity(myIntent);
	}

	private void sendDebugMail() {
		// The device's Android ID is read so it can go into the mail subject; a missing value
		// becomes the text "null", so the format below always receives a string.
		String Android_ID = Settings.System.getString(
				getContentResolver(), Settings.System.ANDROID_ID);
		if (Android_ID == null) {
			Android_ID = "null";
		}
		
		// The subject resource is a format string filled with the app version first and the
		// Android ID second.
		String subject = String.format( getResources().getText(R.string.help_email_subject).toString(), CLog.packageVersion, Android_ID);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getText(R.string.help_email_body));
		// A chooser lets the user pick which mail app receives the plain-text message with the
		// prepared subject and body.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
