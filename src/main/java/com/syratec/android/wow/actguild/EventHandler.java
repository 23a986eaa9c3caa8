/*
 * Turns a tap on a guild member row into navigation to that member's character screen. bind
 * registers this handler on the member list, and onItemClick reads the tapped member back from the
 * guild stored in the Logic's model.
 */
package com.syratec.android.wow.actguild;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.Guild;

public class EventHandler extends ThreadedHandler {

	private Logic logic;

	public EventHandler(Logic logic) {
		this.logic = logic;
	}

	public void bind(Activity activity) {
		ListView listView = (ListView) activity
				.findViewById(R.id.list_guild_members);
		listView.setOnItemClickListener(this);
	}

	private void link(android.app.Activity activity, int id) {
		activity.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void doClick(View view) {		
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The row position indexes the same array GuildActivity gave MemberListAdapter, so rows
		// and members stay aligned only while the model holds that guild.
		Guild.Membre membre = logic.getModel().getGuild().getMemberList()[position];
		Intent intent = Controller.getCharacterActivityIntent(adapter.getContext(),
				membre.getBaseUrl() + membre.getUrl());
		logic.startActivity(intent);
	}

	@Override
	public void doItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}

}
