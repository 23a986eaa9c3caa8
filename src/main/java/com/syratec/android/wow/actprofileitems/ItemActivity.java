/*
 * Shows the equipment of a character profile passed in the launching intent, fills the shared
 * profile header with it, and lists the items through an ItemAdapter. A tap on a row opens the
 * item detail screen with the item's full URL (the profile's base URL followed by the item's
 * relative URL), its HTML description, the profile and its item level.
 */
package com.syratec.android.wow.actprofileitems;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.incs.IncProfileHeader;
import com.syratec.wow.metier.CharacterProfile;

public class ItemActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_PROFILE = "kfhg";
    private String baseUrl;
    private CharacterProfile profile;
    private IncProfileHeader incProfileHeader=new IncProfileHeader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	CLog.init(this);
	super.onCreate(savedInstanceState);
	Wow.initActivity(this, false);
	setContentView(R.layout.activity_profile_item);
	Wow.callGoogleAnalytics(this);
	// The extra must be present, since the next line calls getBaseUrl on it and would throw a
	// NullPointerException on null.
	profile = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
	baseUrl = profile.getBaseUrl();

	incProfileHeader.fill(profile);

	ListView listView = (ListView) findViewById(R.id.profile_item_list);
	listView.setAdapter(new ItemAdapter(this, profile));
	listView.setOnItemClickListener(this);
	CLog.log("NAV", "ItemActivity profile=" + profile);
	EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
		EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));

    }

    @Override
    public void onItemClick(AdapterView<?> adapt, View view, int pos, long id) {
	// The position indexes the adapter's filtered list, not profile.getItems(), so the item has to
	// be fetched back through the adapter.
	ItemAdapter ia = (ItemAdapter) adapt.getAdapter();
	CharacterProfile.ItemOnProfile item = (CharacterProfile.ItemOnProfile) ia.getItem(pos);
	Controller.startItemActivity(this, baseUrl + item.getUrl(), item.getHtmlDescription(),profile, item.getiLevel());
    }
}
