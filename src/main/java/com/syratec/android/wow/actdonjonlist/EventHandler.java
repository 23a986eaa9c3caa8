/*
 * Click handler for the dungeon list. Only child clicks act: the clicked child is cast to Donjon,
 * and the dungeon screen starts with its name, icon and id. bind, plain clicks and item clicks do
 * nothing.
 */
package com.syratec.android.wow.actdonjonlist;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.wow.Controller;
import com.syratec.wow.metier.Donjon;

public class EventHandler extends ThreadedHandler {

    private Logic logic;

    public EventHandler(Logic logic) {
        super();
        this.logic = logic;
    }

    public void bind(Activity view) {
    }

    /**
     * Assign OnClickListener on buttons.
     * 
     * @param view the activity view
     * @param id the button id to link
     */
    private void link(Activity view, int id) {
        view.findViewById(id).setOnClickListener(this);
    }

    /**
     * @see com.syratec.android.common.mvc.ThreadedHandler#doClick(android.view.View)
     */
    @Override
    public void doClick(View view) {
    }

    /**
     * @see com.syratec.android.common.mvc.ThreadedHandler#doItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void doItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * @see com.syratec.android.common.mvc.ThreadedHandler#doChildClick(android.widget.ExpandableListView, android.view.View, int, int, long, java.lang.Object)
     */
    @Override
    public void doChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id, Object child) {
        // The child must be a Donjon, as the merged adapter in DonjonListActivity supplies; any
        // other object throws ClassCastException.
        Donjon d = (Donjon)child;
        // The clicked row's context is used to start the next screen.
        Controller.startDonjonActivity(view.getContext(), d.getName(), d.getIcon(), d.getId());
    }
    
    
}
