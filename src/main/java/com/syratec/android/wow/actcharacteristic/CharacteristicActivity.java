/*
 * Shows one character's characteristics as an expandable list. The CharacterProfile arrives as a
 * serialized intent extra, fills the profile header and backs a CharacteristicAdapter that groups
 * the characteristics by category. Logging and navigation tracking run once the list is set up.
 */
package com.syratec.android.wow.actcharacteristic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.incs.IncProfileHeader;
import com.syratec.wow.metier.CharacterProfile;

public class CharacteristicActivity extends Activity {
    /**
     * Key under which the caller must put a serializable CharacterProfile, because onCreate casts
     * the extra to that type.
     */
    public static final String EXTRA_PROFILE = "kfhg";
    private IncProfileHeader incProfileHeader;

    public CharacteristicActivity() {
        super();
        // The header helper is built in the constructor, so it already exists when onCreate calls
        // fill.
        this.incProfileHeader = new IncProfileHeader(this);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CLog.init(this);
        super.onCreate(savedInstanceState);
        Wow.initActivity(this, false);
        this.setContentView(R.layout.activity_profile_characteristic);
        Wow.callGoogleAnalytics(this);
        
        // A missing extra gives null here, and that null is passed unchecked to both the header
        // and the adapter.
        CharacterProfile theChar = (CharacterProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
        this.incProfileHeader.fill(theChar);

        ((ExpandableListView) this.findViewById(R.id.profile_characteristic_list)).setAdapter(new CharacteristicAdapter(this, theChar));
        
        // log
        CLog.log("NAV", "CharacteristicActivity profile="+theChar);
        // The navigation event is sent asynchronously, so the screen does not wait for it.
        EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));

    }

}
