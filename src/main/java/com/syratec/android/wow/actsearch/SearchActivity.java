/*
 * Hosts the character search screen. It builds a Logic, which binds the input handlers and
 * registers this activity as an observer of the SearchModel, and updateGui redraws according to
 * the notification payload: "loading", the model itself, an Integer row position, or "error". A
 * query passed in the intent is searched on a new thread, because doSearchProfile makes its
 * network calls on the calling thread. Pause, resume and destroy are forwarded to Logic to hold or
 * stop the image downloads.
 */
package com.syratec.android.wow.actsearch;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;

import java.util.Observable;

public class SearchActivity extends ViewActivity {
    private Logic logic;
    private ListView listView;
    private ProgressDialog progress;

    private static final int ID_PROGRESS_LOADING = 15347;

    public static final String EXTRA_INITIAL = "xtrinit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	CLog.init(this);
	super.onCreate(savedInstanceState);
	Wow.initActivity(this, true);
	setContentView(R.layout.activity_search);
	displayRegion();
	listView = (ListView) findViewById(R.id.list_char);
	listView.setFastScrollEnabled(true);// get a scrollbar
	// Must come after setContentView, because Logic's EventHandler looks up views in this layout
	// when it binds.
	logic = new Logic(this);
	
	final String initialSearch = getIntent().getStringExtra(EXTRA_INITIAL);
	((TextView) findViewById(R.id.edit_char_name)).setText(initialSearch);
	
	if (initialSearch != null) {
	    // new Thread with logic, because it's freezing GUI
	    new Thread(new Runnable() {

		@Override
		public void run() {
		    try {
			logic.doSearchProfile(initialSearch);
		    } catch (Exception e) {
			// log and work....
			CLog.e(e);
		    }
		}
	    }).start();
	}

	CLog.log("NAV", "SearchActivity text=" + initialSearch);
	EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
		EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
    }

    // override activity

    @Override
    protected void onPause() {
	super.onPause();
	logic.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	logic.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	logic.onDestroy();
	// After this, updateGui returns early, so notifications from threads still running after
	// destroy change nothing on screen.
	logic = null; // running download threads keep their own reference
    }

    // private

    private void displayRegion() {
	String txt = "Region:" + Wow.getRegionFullname(this);
	((TextView) findViewById(R.id.text_region)).setText(txt);
    }

    @Override
    protected void updateGui(Observable observable, Object data) {
	if (logic == null) {
	    return;
	}
	// Foreground loading shows the spinner dialog and a loading title. Background image loading
	// swaps the dialog for the title-bar indicator, and any other state hides the indicator.
	if (data.equals("loading")) {
	    if (logic.getModel().isLoading()) {
		setTitle(WTr.getTranslationOf(this, "loading"));
		showProgress();
	    } else if (logic.getModel().isBackgroundLoading()) {
		hideProgress();
		setProgressBarIndeterminateVisibility(true);
	    } else {
		setProgressBarIndeterminateVisibility(false);
	    }
	} else if (data instanceof SearchModel) {
	    SearchModel model = (SearchModel) data;
	    int number = model.getSearchResult().size();
	    String text = WTr.resultsFor(this, number, model.getSearchQuery());

	    if (number == 0) {
		Bitmap portrait = ((BitmapDrawable) getResources().getDrawable(R.drawable.error)).getBitmap();
		// An empty result shows one line with the error image and the "results for" text in place
		// of the list.
		listView.setAdapter(new SingleLineAdapter(this, portrait, text));
	    } else {

		// The model is passed as the IPortraitProvider, so every row asks it for the images loaded
		// so far.
		listView.setAdapter(new ListAdapter(this, model, model.getSearchResult()));
	    }

	    setTitle(text);
	    hideProgress();
	} else if (data instanceof Integer) {
	    int position = (Integer) data;
	    // The row is refreshed only when visible. For example, with rows 3 to 12 on screen,
	    // position 20 is ignored and picks up its image when getView runs for it later.
	    if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	    }
	} else if ("error".equals(data)) {
	    Bitmap portrait = ((BitmapDrawable) getResources().getDrawable(R.drawable.error)).getBitmap();
	    // A message stored in the model takes precedence; otherwise a translated network or
	    // generic error text is used.
	    String text = logic.getModel().getErrorMessage();
	    if (text == null) {
		if (logic.getModel().isNetworkError()) {
		    text = WTr.getTranslationOf(this, "armory.labels.error.unavailable");
		} else {
		    text = WTr.getTranslationOf(this, "armory.labels.errormessage");
		}
	    }
	    listView.setAdapter(new SingleLineAdapter(this, portrait, text));
	    hideProgress();
	}
    }

    private void showProgress() {
	showDialog(ID_PROGRESS_LOADING);
    }

    private void hideProgress() {
	// progress is null until showDialog has created it, so hiding before any loading does nothing.
	if (progress != null) {
	    progress.cancel();
	}
    }

    /**
     * showDialog calls this only the first time the id is used and then reuses the same dialog, so
     * progress is built once per activity.
     */
    protected Dialog onCreateDialog(int id) {
	if (id == ID_PROGRESS_LOADING) {
	    try {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(WTr.getTranslationOf(this, "loading"));
		return progress;
	    } catch (Exception e) {
		CLog.e(e);
	    }
	}
	return super.onCreateDialog(id);
    }
}
