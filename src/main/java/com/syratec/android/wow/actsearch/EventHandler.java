/*
 * Connects the search screen's controls to Logic. bind registers this handler on the search button
 * and the result list, and makes Enter in the name field run the same doSearch as the button.
 * doSearch hides the keyboard, then either stores a donation code or asks Logic to search for the
 * name. A tap on a result opens that character's screen. bind has to run before any event, because
 * doSearch reads nameField, which bind sets.
 */
package com.syratec.android.wow.actsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.wow.metier.CharacterSearch;

public class EventHandler extends ThreadedHandler {
    private Logic logic;
    private TextView nameField;

    public EventHandler(Logic l) {
	logic = l;

    }

    public void bind(Activity view) {
	view.findViewById(R.id.button_search).setOnClickListener(this);
	nameField = (TextView) view.findViewById(R.id.edit_char_name);
	((ListView) view.findViewById(R.id.list_char)).setOnItemClickListener(this);
	// setup keyboard "search key"
	nameField.setOnKeyListener(new View.OnKeyListener() {

	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the key-down event counts, so one Enter press starts one search rather than two.
		// Any other key returns false and is left to the field as normal typing.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
		    doSearch(nameField);
		    handled = true;
		}
		return handled;
	    }
	});
    }

    @Override
    public void doClick(View v) {
	int id = v.getId();
	if (id == R.id.button_search) {
	    doSearch(v);
	}

    }

    /**
     * check if a donation key is entered, or call the search
     */
    protected void doSearch(View v) {
	// v is either the search button or the name field. Both belong to the same window, so its
	// token closes the keyboard in either case.
	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	String name = nameField.getText().toString();
	// Names shorter than two characters, such as "a", do nothing at all: no search and no message.
	if (name.length() >= 2) {
	    // A name accepted as a check code is saved as the donation key and is not searched.
	    if (Wow.isCheckCode(name)) {

		WowPrefsActivity.setDonate(v.getContext(), name);
		// display a msg !
		Toast.makeText(v.getContext(), "Full version activated.\nThank you for your support !",
			Toast.LENGTH_LONG).show();
	    } else {
		logic.doSearchProfile(name);
	    }
	}
    }

    @Override
    public void doItemClick(AdapterView<?> a, View view, int pos, long id) {

	// This cast holds because Logic's constructor only accepts a SearchActivity as its context.
	SearchActivity act = (SearchActivity) logic.getContext();
	// pos is used directly as an index into the model's result list, which ListAdapter shows in
	// the same order.
	CharacterSearch.Character character = logic.getModel().getSearchResult().get(pos);
	Intent intent = Controller.getCharacterActivityIntent(act, character.getUrl());
	act.startActivity(intent);
    }

}
