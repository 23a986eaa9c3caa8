package com.syratec.android.wow.billing;

import android.app.Activity;
import android.os.Bundle;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;

/**
 * Ecran des dons.
 */
public class DonateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);
		setContentView(R.layout.billing_activity);
	}
}
