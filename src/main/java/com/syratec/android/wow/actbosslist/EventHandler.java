/*
 * Receives list taps for the boss screen: doItemClick finds the tapped Boss through the list's
 * adapter and passes it to Logic.doStartToonView.
 */
package com.syratec.android.wow.actbosslist;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.wow.metier.Boss;

public class EventHandler extends ThreadedHandler {
	private Logic logic;

	public EventHandler(Logic logic) {
		super();
		this.logic = logic;
	}

	public void bind(Activity activity) {
	}

	private void link(Activity view, int id) {
		View button = view.findViewById(id);
		button.setOnClickListener(this);
	}

	@Override
	public void doClick(View view) {
	}

	@Override
	public void doItemClick(AdapterView<?> adapt, View view, int pos, long id) {
		// The cast holds because configureList installs a BossAdapter on the list that uses this
		// handler.
		BossAdapter ia = (BossAdapter) adapt.getAdapter();
		Boss item = ia.getItem(pos);
		logic.doStartToonView(item);
	}
}
