/*
 * Screen showing one guild: its header, tabard and member list. On first resume it creates a
 * Logic, which reads the guild URL from the launching intent, wires the list's click handler and
 * starts a background load. The Logic's model then calls updateGui with either the tabard bitmap
 * or the loaded Guild. Pause and resume are forwarded so the loader can wait while the screen is
 * hidden, and destroy drops the Logic.
 */
package com.syratec.android.wow.actguild;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.wow.metier.Guild;

import java.util.Observable;

public class GuildActivity extends ViewActivity {
    
    /**
     * Intent extra key holding the URL of the guild to load; Logic reads it in its constructor.
     */
    public static final String EXTRA_FULL_URL = "xtrfugu";
    private Logic logic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CLog.init(this);
    	super.onCreate(savedInstanceState);
        Wow.initActivity(this, true);
        setContentView(R.layout.activity_guild);
    }

    @Override
	protected void onResume() {
    	super.onResume();
    	try {
    		// A null logic means first start: build it and begin loading. On later resumes only
    		// the pause flag is cleared, so the running load carries on.
    		if (logic == null) {
    			logic = new Logic(this);
            	logic.startLoading();
        	} else {
        		logic.onResume();
        	}
            CLog.log("NAV","GuildActivity url=" + logic.getFullUrl());
            EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
        } catch (Exception e) {
            CLog.e(e);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	logic.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the Logic destroyed so a loader waiting in checkPause stops waiting; clearing the
        // field makes updateGui ignore any notification that arrives afterwards.
        logic.onDestroy();
		logic = null;
    }

    @Override
    protected void updateGui(Observable observable, Object data) {
    	if (logic != null) {
    		if (data instanceof Bitmap) {
	            setImageView(R.id.tabard, (Bitmap) data);
	        } else if (data instanceof Guild) {
	        	Guild guild = logic.getModel().getGuild();
	        	// Any faction other than exactly "horde", null included, gets the alliance
	        	// artwork.
	        	int header_bck = "horde".equals(guild.getFaction()) ? R.drawable.header_horde : R.drawable.header_alliance;
	        	RelativeLayout header = (RelativeLayout) findViewById(R.id.guild_header);
	        	header.setBackgroundResource(header_bck);
	            setImageView(R.id.guild_header_icon, "horde".equals(guild.getFaction()) ? R.drawable.guild_horde : R.drawable.guild_alliance);
	            setTextView(R.id.guild_header_ach_number, "" + guild.getAchievements(), "");
	            setTextView(R.id.guild_header_realm, guild.getRealmName(), "");
	            setTextView(R.id.guild_header_name, guild.getName(), "");
	            setTextView(R.id.guild_button_level_value, guild.getLevelText(), "");
	            setVisible(R.id.guild_button_level, true);
	            setTextView(R.id.guild_button_members_value, guild.getMemberText(), "");
	            setVisible(R.id.guild_button_members, true);
	            fillMemberList(((Guild) data).getMemberList());
	        }
    	}
    }
    
    private void fillMemberList(Guild.Membre[] memberList) {
        ListView listView = (ListView) findViewById(R.id.list_guild_members);
        listView.setAdapter(new MemberListAdapter(this, memberList));
    }
}
