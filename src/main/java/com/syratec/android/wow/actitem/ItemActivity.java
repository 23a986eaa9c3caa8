/*
 * Shows one Armory item. onCreate creates the Logic, and each model notification reaches updateGui
 * with a data tag that selects what to redraw. OPEN_ERROR_DIALOG puts a plain error page in the
 * WebView, and ICON refreshes only the icon. Any other tag fills the header, renders the item's
 * HTML description with the bundled item.css, and sets up the source block.
 */
package com.syratec.android.wow.actitem;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowConstants;
import com.syratec.wow.metier.Item;

import java.util.Observable;

/**
 * Activité d'affichage d'un ojet de l'Armory.
 * 
 * Si le personnage propriétaire de l'objet est connu, son nom est affiché en
 * marge de l'objet sous la forme <nom>.
 * 
 */
public class ItemActivity extends ViewActivity {

	public static final String EXTRA_FULL_URL = "ex:url";
	public static final String EXTRA_DESCRIPTION = "ex:desc";
	public static final String EXTRA_OWNER = "ex:own";
	public static final String EXTRA_ILVL = "ex:ilvl";
	private Logic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CLog is initialised before super.onCreate, so logging is ready before the parent's setup
		// runs.
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);
		setContentView(R.layout.activity_item);
		Wow.callGoogleAnalytics(this);
		setTextView(R.id.item_upgrade,
				WTr.getTranslationOf(this, "textFindUpgrade"), "Upgrade");
		// logic is assigned only here, and updateGui ignores every notification until it is set.
		logic = new Logic(this);
		CLog.log("NAV", "ItemActivity url=" + logic.getFullUrl());
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION,
				EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
		if (logic != null) {
			logic.checkPause();
			logic.getModel();
			WebView wvText = (WebView) findViewById(R.id.item_webview);
			// An error tag replaces the page with the word error and leaves the header and source
			// block untouched.
			if (ItemModel.OPEN_ERROR_DIALOG.equals(data)) {
				wvText.loadData("error", "text/html", "UTF-8");
				wvText.setVisibility(View.VISIBLE);
			} else {
				// item
				ItemModel model = logic.getModel();
				if (model != null) {
					Item item = model.getItem();
					// ICON only swaps the icon bitmap, which ItemModel.setImage stored on the item
					// before notifying.
					if (ItemModel.ICON.equals(data)) {
						setImageView(R.id.cell_item_icon,
								(Bitmap) item.getIcon());
					} else {
						// rempli les datas
						fillHeader(item);

						// Afficher l'item en version WebView
						String html = new StringBuffer("<html><header>")
								.append("<link href=\""
										+ "file:///android_asset/item.css"
										+ "\" rel=\"stylesheet\" type=\"text/css\">")
								.append("</header>")
								.append("<body>")
								.append(item.getHtmlDescription())
								.append("</body></html>").toString();
						// The stylesheet is linked by an absolute android_asset URL rather than
						// through the base URL, which is passed as null here.
						wvText.loadDataWithBaseURL(null, html, "text/html",
								"UTF-8", null);
						wvText.setBackgroundColor(000); // permet de faire
														// disparaitre le fond de
														// la webview
														// ARGB
						wvText.setVisibility(View.VISIBLE);

						// map link
						if (item.getSources() != null) {
							// The source block appears only when the item has a source list, and
							// it shows only the first entry. That is the same source EventHandler
							// opens on the map.
							setVisible(R.id.item_source_bloc, true);
							setTextView(R.id.item_source_type,
									item.getSourceTypeDesc(), "");
							Item.Source source = item.getSources().get(0);
							setTextView(R.id.item_source_name,
									source.getName(), "");
							setTextView(R.id.item_source_location,
									source.getLocation(), "");
							// The frequency row is shown only when a description exists; otherwise
							// it keeps the visibility set in the layout.
							if (source.getFrequencyDesc() != null) {
								setTextView(R.id.item_source_frequency,
										source.getFrequencyDesc(), "");
								setVisible(R.id.item_source_frequency, true);
							}
							// Quest rewards hide the map marker and get no click listener. Other
							// source types get a new EventHandler whose doClick opens the map for
							// the first source.
							if ("rewardFromQuests".equals(item.getSourceType())) {
								setVisible(R.id.item_map_position_icon, false);
							} else {
								findViewById(R.id.item_source_bloc)
										.setOnClickListener(
												new EventHandler(logic));
							}
						}
					}
				}
			}
		}
	}

	private void fillHeader(Item item) {
		// nom
		setTextView(R.id.cell_item_name, item.getName(), "");
		TextView tv = (TextView) logic.getView().findViewById(
				R.id.cell_item_name);
		// The quality value indexes WowConstants.ITEM_COLORS directly, so it must lie within that
		// array's bounds. An item level of 0 or 1 is not written, leaving the field's previous
		// text. The owner is shown as <name>, or as empty text when there is no profile.
		tv.setTextColor(tv.getResources().getColor(
				WowConstants.ITEM_COLORS[item.getQuality()]));
		// ilvl
		if (item.getiLevel() > 1)
			setTextView(R.id.cell_item_ilvl,
					Integer.toString(item.getiLevel()), "");
		// owner
		setTextView(
				R.id.cell_item_owner,
				(logic.getProfile() == null) ? "" : String.format("<%s>", logic
						.getProfile().getName()), "");
		// slot (emplacement)
		setTextView(R.id.cell_item_emplacement, item.getSlotName(), "");
		// type
		setTextView(R.id.cell_item_type, item.getType(), "");
	}
}
