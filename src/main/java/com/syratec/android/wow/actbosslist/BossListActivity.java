/*
 * Lists the bosses of one zone. It reads the zone id, display name and icon name from the starting
 * Intent, shows the name in the header, and passes the zone id and icon to a Logic object, which
 * loads the data and reports back through updateGui. The list is wired to the event handler that
 * Logic owns.
 */
package com.syratec.android.wow.actbosslist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.wow.metier.Boss;

import java.util.List;
import java.util.Observable;

public class BossListActivity extends ViewActivity {
	public static final String EXTRA_ZONE = "zone";
	public static final String EXTRA_NOM = "nom";
	public static final String EXTRA_ICON = "icon";
	private Logic logic;
	private BossAdapter adapter;
	private int zoneId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);
		setContentView(R.layout.activity_profile_news);
		Wow.callGoogleAnalytics(this);

		Intent intent = getIntent();
		// A missing zone extra falls back to 0.
		zoneId = intent.getIntExtra(EXTRA_ZONE, 0);
		String nom = intent.getStringExtra(EXTRA_NOM);
		String icon = intent.getStringExtra(EXTRA_ICON);

		TextView name = (TextView) findViewById(R.id.profile_header_name);
		name.setText(nom);

		logic = new Logic(this, zoneId, icon);
		CLog.log("NAV", "DonjonActivity zone=" + zoneId);
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION,
				EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY,
				Wow.getActivityId(this));
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
		// Dispatches on the payload sent by the model: a Bitmap goes to the header portrait, and
		// anything else is treated as the boss list, which gets a new adapter each time it
		// arrives.
		if (data instanceof Bitmap) {
			ImageView face = (ImageView) findViewById(R.id.profile_header_portrait);
			face.setImageBitmap((Bitmap) data);
		} else {
			List<Boss> i = (List<Boss>) data;
			adapter = new BossAdapter(this, i);
			configureList(adapter);
		}
	}

	private void configureList(BossAdapter adapter) {
		ListView lv = (ListView) findViewById(R.id.profile_news_list);
		lv.setAdapter(adapter);
		// Taps go to Logic's EventHandler, which expects the BossAdapter installed on the line
		// above.
		lv.setOnItemClickListener(logic.getHandler());
	}

	public BossAdapter getAdapter() {
		return adapter;
	}
}
