/*
 * Donation screen that binds to the Play Store in-app billing service in onCreate and enables the
 * buy button only while that service is connected. A click on the buy button asks the service for
 * a buy intent for the product chosen in the spinner, then starts that purchase flow. A click on
 * the PayPal frame opens the donation page in a browser instead. The binding is released in
 * onDestroy, but only if bindService accepted it.
 */
package com.syratec.android.wow.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.android.vending.billing.IInAppBillingService;
import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;

/**
 * Ecran des dons : un don par la facturation in-app du Market (Google Checkout), ou par PayPal.
 */
public class DonateActivity extends Activity implements View.OnClickListener {

	/** Produits in-app, dans l'ordre des choix. */
	private static final String[] DONATIONS = { "small_donation", "medium_donation", "big_donation" };

	/**
	 * In-app billing API version passed to getBuyIntent.
	 */
	private static final int BILLING_API_VERSION = 3;

	/**
	 * RESPONSE_CODE value in the getBuyIntent answer that means the buy intent can be used.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	/**
	 * Request code under which the purchase flow result comes back.
	 */
	private static final int REQUEST_DONATE = 1;

	/**
	 * String.format fills %s with Wow.PAYPAL_EMAIL in onClick.
	 */
	private static final String PAYPAL_DONATE_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=%s";

	private IInAppBillingService billing;

	/**
	 * True only when bindService accepted the binding, so onDestroy does not unbind a connection
	 * that was never made.
	 */
	private boolean bound;

	private Spinner choices;

	private Button buy;

	/** Le bouton de don reste inactif tant que le service de facturation n'est pas connecte. */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the AIDL interface that onClick calls.
			billing = IInAppBillingService.Stub.asInterface(service);
			buy.setEnabled(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With billing null, disabling buy keeps onClick from reaching getBuyIntent.
			billing = null;
			buy.setEnabled(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);
		setContentView(R.layout.billing_activity);

		choices = (Spinner) findViewById(R.id.item_choices);
		// Items follow the order of DONATIONS, so the spinner position indexes that array
		// directly: position 1 buys medium_donation.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
				new CharSequence[] { getText(R.string.small_donation), getText(R.string.medium_donation),
						getText(R.string.big_donation) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		choices.setAdapter(adapter);

		buy = (Button) findViewById(R.id.buy_button);
		buy.setOnClickListener(this);
		findViewById(R.id.paypal_frame).setOnClickListener(this);

		// The service is addressed by its action plus the Play Store package.
		Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		service.setPackage("com.android.vending");
		// A false result means no billing service could be bound, so the user is told right away.
		bound = bindService(service, connection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			showBillingNotSupported();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bound) {
			unbindService(connection);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.buy_button) {
				int choice = choices.getSelectedItemPosition();
				EventTracker.sendAsync(EventTracker.Categories.PAY_OR_DONATE, EventTracker.Sources.WOW_DROID_ARMORY,
						EventTracker.Targets.GOOGLE_CHECKOUT_DONATION, choice);
				// The last argument is the developer payload, null here; on success the answer
				// also carries BUY_INTENT.
				Bundle answer = billing.getBuyIntent(BILLING_API_VERSION, getPackageName(), DONATIONS[choice], "inapp", null);
				if (answer.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
					// The zeros are the fill-in flags mask, the flag values and the extra flags.
					startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_DONATE, new Intent(), 0, 0, 0);
				} else {
					showBillingNotSupported();
				}
			}
			if (v.getId() == R.id.paypal_frame) {
				EventTracker.sendAsync(EventTracker.Categories.PAY_OR_DONATE, EventTracker.Sources.WOW_DROID_ARMORY,
						EventTracker.Targets.PAYPAL_DONATION, 0);
				Controller.gotoUrl(this, String.format(PAYPAL_DONATE_URL, Wow.PAYPAL_EMAIL));
			}
		} catch (Exception e) {
			// Any failure, including a remote error, is only logged; the click then has no other
			// effect.
			CLog.e(e);
		}
	}

	/**
	 * Shared by the failed-bind path and the non-OK response path: it disables buy, shows the
	 * billing_supported view and opens a dialog.
	 */
	private void showBillingNotSupported() {
		buy.setEnabled(false);
		findViewById(R.id.billing_supported).setVisibility(View.VISIBLE);
		new AlertDialog.Builder(this).setTitle(R.string.billing_not_supported_title)
				.setMessage(R.string.billing_not_supported_message).setPositiveButton(android.R.string.ok, null).show();
	}
}
