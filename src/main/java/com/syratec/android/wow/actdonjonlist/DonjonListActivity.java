/*
 * Screen listing dungeons grouped by expansion number. onCreate builds the Logic, which registers
 * this activity as the model's observer and starts a background load. When the model publishes the
 * list, updateGui builds a MergedExpandableListAdapter with ExpansionAdapter headers and
 * DonjonAdapter children and attaches it with the Logic's click handler. Resume and pause are
 * forwarded to that adapter.
 */
package com.syratec.android.wow.actdonjonlist;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.syratec.android.common.adapter.MergedExpandableListAdapter;
import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.wow.metier.Donjon;

import java.util.List;
import java.util.Observable;

public class DonjonListActivity extends ViewActivity {
    /**
     * Stays null until the first updateGui call, which is why onResume and onPause check for it.
     */
    private MergedExpandableListAdapter<Integer, Donjon> adapter;
    private Logic logic; 
    
    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CLog.init(this);
        super.onCreate(savedInstanceState);
        Wow.initActivity(this, false);
        this.setContentView(R.layout.activity_donjon_list);
        Wow.callGoogleAnalytics(this);
        // Created after setContentView, so the list view can be found once loaded data reaches
        // updateGui.
        this.logic = new Logic(this);
        CLog.log("NAV", "Donjon Activity");
        EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
    }
    
    /**
     * 
     * @see com.syratec.android.common.mvc.AbstractActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Before the data arrives there is no adapter to resume.
        if (this.adapter!=null)
            this.adapter.onResume();
    }

    /**
     * 
     * @see com.syratec.android.common.mvc.AbstractActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.adapter!=null)
            this.adapter.onPause();
    }

    /**
     * 
     * @see com.syratec.android.common.mvc.ViewActivity#updateGui(java.util.Observable, java.lang.Object)
     */
    @Override
    protected void updateGui(Observable o, Object obj) {
        // The model sends a List<Donjon> as the notification argument. The unchecked cast relies
        // on DonjonListModel.setDonjonList.
        @SuppressWarnings("unchecked")
        List<Donjon> donjons = (List<Donjon>) obj;
        Class<ExpansionAdapter> headerClass = ExpansionAdapter.class;
        Class<DonjonAdapter> childClass = DonjonAdapter.class;
        // Each dungeon is keyed by getExtension, so dungeons sharing a value fall under one
        // header, for example extension 2 under header 2.
        MergedExpandableListAdapter.Grouper<Integer, Donjon> grouper = new MergedExpandableListAdapter.Grouper<Integer, Donjon>() {

            @Override
            public Integer getGroupFrom(Donjon child) {
                return child.getExtension();
            }
        };
        // Every update replaces the previous adapter. The new one is resumed at once because the
        // activity's onResume may already have run.
        adapter = new MergedExpandableListAdapter<Integer, Donjon>(this, donjons, headerClass, childClass, grouper);
        adapter.onResume();
        this.configureList(adapter);
    }

    private void configureList(MergedExpandableListAdapter<Integer, Donjon> adapter) {
        ExpandableListView l = (ExpandableListView) this.findViewById(R.id.profile_donjon_list);
        l.setAdapter(adapter);
        // Child clicks go to the Logic's EventHandler, which opens the clicked dungeon.
        l.setOnChildClickListener(logic.getHandler());
    }

    public MergedExpandableListAdapter<Integer, Donjon> getAdapter() {
        return adapter;
    }

}
