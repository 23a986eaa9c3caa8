/*
 * Shows a character profile screen that redraws itself whenever a ProfileModel observable notifies
 * it, with a Logic object created in onCreate supplying the data. updateGui chooses its work from
 * the notification argument: metier icons, the portrait, an error, one item icon, or a full refill
 * of the header, guild, stats, raid, metiers, item score, life/mana and update date for any other
 * argument, including none. Views come either from the content layout or from five detached
 * gallery panels through findView. The menu refreshes through Logic, shows help, or switches
 * language and re-localizes the section titles. The banner loader follows the activity's resume
 * and pause.
 */
package com.syratec.android.wow.actprofile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.OrientationControl;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowConstants;
import com.syratec.android.wow.ad.TordeTecLoader;
import com.syratec.android.wow.incs.IncProfileHeader;
import com.syratec.android.wow.service.AllServicesBootReceiver;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

public class ProfileActivity extends ViewActivity {

	public static final String EXTRA_FULL_URL = "ex:url";

	private TordeTecLoader tordeTec;

	private IncProfileHeader incProfileHeader = new IncProfileHeader(this);

	private Logic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);

		setContentView(R.layout.activity_profile);

		// Runs after setContentView because it looks the title views up; titles living in the
		// gallery panels are reached through findView, which inflates those panels on demand.
		localizeLabels();

		Wow.callGoogleAnalytics(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;

		AllServicesBootReceiver.startAllServices(this);

		// The activity relies on this field from here until onDestroy, which releases it and sets
		// it to null.
		logic = new Logic(this);

		CLog.log("NAV", "ProfileActivity url=" + logic.getFullUrl());
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY,
				Wow.getActivityId(this));

		// banner
		tordeTec = new TordeTecLoader(this);
		tordeTec.load();

	}

	/**
	 * Becomes true only after a full refill; onResume toggles the item-score button only once this
	 * is set. onStart resets it, so each restart waits for a fresh refill.
	 */
	private boolean hasBeenUpdatedOnce;

	@Override
	protected void onStart() {
		super.onStart();
		hasBeenUpdatedOnce = false;
	}

	private void localizeLabels() {
		WTr.prepareTranslation(this);
		TextView titre = (TextView) findView(R.id.char_base_stats);
		titre.setText(WTr.getTranslationOf(this, "baseStatsDisplay"));
		titre = (TextView) findView(R.id.char_melee);
		titre.setText(WTr.getTranslationOf(this, "meleeDisplay"));
		titre = (TextView) findView(R.id.char_ranged);
		titre.setText(WTr.getTranslationOf(this, "rangedDisplay"));
		titre = (TextView) findView(R.id.char_spell);
		titre.setText(WTr.getTranslationOf(this, "spellDisplay"));
		titre = (TextView) findView(R.id.char_defense);
		titre.setText(WTr.getTranslationOf(this, "defensesDisplay"));
	}

	/**
	 * Panel layouts inflated without a parent; the view inflated from STAT_VIEWS[i] is kept in
	 * statViewsInGallery[i].
	 */
	private final int[] STAT_VIEWS = { R.layout.full_view_panel_1, R.layout.full_view_panel_2, R.layout.full_view_panel_3, R.layout.full_view_panel_4, R.layout.full_view_panel_5 };
	private View statViewsInGallery[] = new View[STAT_VIEWS.length];

	/**
	 * Inflates only the missing entries, so repeated calls reuse the same panel views and keep
	 * whatever text was already set in them.
	 */
	private void loadGalleryViews() {
		for (int i = 0; i < STAT_VIEWS.length; i++) {
			if (statViewsInGallery[i] == null) {
				LayoutInflater li = LayoutInflater.from(this);
				statViewsInGallery[i] = li.inflate(STAT_VIEWS[i], null);
			}
		}
	}

	/**
	 * Searches the content view first; if the id is absent there, it searches the panels in array
	 * order and returns the first match, or null if none of the five contains it.
	 */
	public View findView(int lineId) {
		View line = findViewById(lineId);
		if (line == null) {
			loadGalleryViews();
			for (View v : statViewsInGallery) {
				line = v.findViewById(lineId);
				if (line != null) {
					return line;
				}
			}
			return null;
		}
		return line;
	}

	/**
	 * Runs first in each full refill, so the favorite icon tracks the profile currently held by
	 * the model.
	 */
	private void setFavoriteToggle() {
		ImageView toggle = (ImageView) findViewById(R.id.icon_favorite);
		CharacterProfile characterProfile = logic.getModel().getProfile();
		Wow.changePreferateMenuIcon(toggle, characterProfile);
	}

	@Override
	protected void onResume() {
		super.onResume();

		logic.onResume();

		// banner
		tordeTec.onResume();

		// Re-applied on resume because the orientation may have changed; the item-score button
		// stays hidden in landscape.
		if (hasBeenUpdatedOnce) {
			setVisible(R.id.profile_button_item, !OrientationControl.isLandscape(this));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// banner
		tordeTec.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logic.onDestroy();
		// updateGui checks for null and returns, so notifications arriving after destruction are
		// ignored.
		logic = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// An inflation failure is logged and true is still returned, so the menu is shown anyway.
		try {

			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_profile, menu);

			Wow.configureChangeLangMenu(this, menu);

		} catch (Exception e) {
			CLog.e(e);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Wow.translateOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_refresh) {

				logic.refresh();

			} else if (item.getItemId() == R.id.menu_lang) {

			} else if (item.getItemId() == R.id.menu_help) {

				Wow.showHelpMessage(this);

			} else {

				item.setChecked(true);
				if (item.getOrder() == 0) {
					Wow.setLang("sys_lang");
					localizeLabels();
				} else {
					String[] locales = getResources().getStringArray(R.array.locales);
					Wow.setLang(locales[item.getOrder() - 1]);
					localizeLabels();
				}

			}
		} catch (Exception e) {
			CLog.e(e);
		}
		// Every selection is reported as handled, including menu_lang, which takes no action here.
		return true;
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
		if (logic == null) {
			return;
		}
		// The argument tells what changed: the ProfileModel constants, an item object sent by
		// setItemIcon, or anything else, which triggers the full refill below.
		if (ProfileModel.METIER_ICONS.equals(data)) {
			updateMetiers();
		} else if (ProfileModel.PORTRAIT_ICONS.equals(data)) {
			incProfileHeader.setPortrait(logic.getModel().getPortrait());
			findViewById(R.id.profile_header).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharacterProfile profile = logic.getModel().getProfile();
					Controller.start3DToonPreload(ProfileActivity.this, profile);
				}
			});
		} else if (ProfileModel.OPEN_ERROR_DIALOG.equals(data)) {
			openErrorDialog();
		} else if (data instanceof Item) {
			CharacterProfile.ItemOnProfile itemWithIcon = (CharacterProfile.ItemOnProfile) data;
			updateItemIcon(itemWithIcon);
		} else {
			// The whole refill runs inside one try, so a failure is logged and the sections after
			// it stay as they were.
			try {
				setFavoriteToggle();

				CharacterProfile theChar = ((ProfileModel) observable).getProfile();
				incProfileHeader.fill(theChar);

				setVisible(R.id.profile_button_3d, true);

				// The guild button appears only when a guild name exists; the faction "horde"
				// picks the horde crest, and any other value picks the alliance one.
				if (theChar.getGuildName() != null) {
					setTextView(R.id.profile_button_guild_name, String.format("<%s>", theChar.getGuildName().toUpperCase()));
					setImageView(R.id.profile_button_guild_icon, theChar.getFaction().equals("horde") ? R.drawable.guild_horde : R.drawable.guild_alliance);
					setVisible(R.id.profile_button_guild, true);

				}
				setVisible(R.id.profile_button_news, true);

				// carac
				try {
					// A NullPointerException from any of the three characteristics skips
					// setVisible, leaving the carac button hidden.
					CharacterProfile.Caracteristique c1 = theChar.getMainCarac(0);
					CharacterProfile.Caracteristique c2 = theChar.getMainCarac(1);
					CharacterProfile.Caracteristique c3 = theChar.getMainCarac(2);
					setTextView(R.id.profile_button_carac_name1, c1.getName());
					setTextView(R.id.profile_button_carac_name2, c2.getName());
					setTextView(R.id.profile_button_carac_name3, c3.getName());
					setTextView(R.id.profile_button_carac_value1, c1.getValue());
					setTextView(R.id.profile_button_carac_value2, c2.getValue());
					setTextView(R.id.profile_button_carac_value3, c3.getValue());
					setVisible(R.id.profile_button_carac, true);
				} catch (NullPointerException e) {
				}

				// raid
				CharacterProfile.RaidProgression raids = theChar.getRaidProgression();
				// Shown only when at least one normal or heroic raid is done; for example, 0
				// normal and 0 heroic keeps the button hidden.
				if (raids != null && raids.getNormalDoneCount() + raids.getHeroicDoneCount() > 0) {
					try {
						setTextView(R.id.profile_button_raid_progression_label, raids.getProgressionLabel());

						View normalV = findViewById(R.id.profile_button_raid_normal);
						((TextView) normalV.findViewById(R.id.profile_button_raid_label)).setText(raids.getNormalLabel());
						((TextView) normalV.findViewById(R.id.profile_button_raid_value)).setText("" + raids.getNormalDoneCount());
						View heroicV = findViewById(R.id.profile_button_raid_heroic);
						((TextView) heroicV.findViewById(R.id.profile_button_hraid_label)).setText(raids.getHeroicLabel());
						((TextView) heroicV.findViewById(R.id.profile_button_hraid_value)).setText("" + raids.getHeroicDoneCount());

						setVisible(R.id.profile_button_raid, true);

					} catch (Exception e) {
						CLog.e("ProfileActivity : loading RAID button", e);
					}
				}

				// metiers
				CharacterProfile.Metier m1 = theChar.getMetierPrincipal(0);
				CharacterProfile.Metier m2 = theChar.getMetierPrincipal(1);
				if (m1 != null) {
					setVisible(R.id.profile_button_metier, true);
					setTextView(R.id.profile_button_metier_name1, m1.getName());
					setTextView(R.id.profile_button_metier_value1, Integer.toString(m1.getValue()));
				}
				if (m2 != null) {
					setVisible(R.id.profile_button_metier2, true);
					setTextView(R.id.profile_button_metier_name2, m2.getName());
					setTextView(R.id.profile_button_metier_value2, Integer.toString(m2.getValue()));
				}

				// item
				setTextView(R.id.profile_button_item_label, theChar.getItemScoreLabel(), "ITEMS");
				setTextView(R.id.profile_button_item_value, "" + theChar.getItemMeanScore());
				hasBeenUpdatedOnce = true;
				setVisible(R.id.profile_button_item, !OrientationControl.isLandscape(this));

				// Stat life/mana
				int life = theChar.getHealthValue();
				// Life and mana are filled only when health is positive; the power type indexes
				// POWER_COLORS to choose the mana background.
				if (life > 0) {
					TextView tvLife = (TextView) findViewById(R.id.profile_button_life);
					tvLife.setText(Integer.toString(life));
					TextView tvMana = (TextView) findViewById(R.id.profile_button_mana);
					int mana = theChar.getPowerValue();
					tvMana.setText(Integer.toString(mana));
					tvMana.setBackgroundResource(WowConstants.POWER_COLORS[theChar.getPowerType()]);
				}

				// update date
				Calendar updateDate = logic.getModel().getUpdateDate();
				// With no date the label shows "-"; otherwise it shows " date time" in the
				// device's locale formats, with a leading space.
				if (updateDate == null) {
					setTextView(R.id.profile_updated_last, "-");
				} else {
					Date d = updateDate.getTime();
					String f = String.format(" %s %s", DateFormat.getDateFormat(this).format(d), DateFormat.getTimeFormat(this).format(d));
					setTextView(R.id.profile_updated_last, f, "");
				}

			} catch (Exception e) {
				CLog.e(e);
			}

		}

	}

	/**
	 * Finishes after starting the error activity, so back navigation does not return to this empty
	 * profile.
	 */
	private void openErrorDialog() {
		Controller.startNoCharErrorActivity(ProfileActivity.this);
		finish();
	}

	/**
	 * Positions above 18 are logged and skipped; any other position indexes both the slot and
	 * frame id arrays, and the item quality indexes the frame drawable. A click opens the item
	 * page, built from the profile base URL plus the item URL.
	 */
	private void updateItemIcon(final CharacterProfile.ItemOnProfile item) {
		Bitmap icon = (Bitmap) item.getIcon();
		final int position = item.getPosition();
		if (position > 18) {
			CLog.e("position:", position + " item=" + item);
		} else {
			ImageView view = (ImageView) findViewById(WowConstants.PROFILE_SLOTS_ID[position]);
			view.setImageBitmap(icon);
			ImageView fv = (ImageView) findViewById(WowConstants.PROFILE_FRAME_ID[position]);
			fv.setImageResource(WowConstants.PROFILE_FRAME_DRAWABLE[item.getQuality()]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharacterProfile profile = logic.getModel().getProfile();
					Controller.startItemActivity(ProfileActivity.this, profile.getBaseUrl() + item.getUrl(), item.getHtmlDescription(), profile, item.getiLevel());
				}
			});

		}
	}

	/**
	 * A null icon leaves the image view's current picture untouched.
	 */
	private void updateMetiers() {
		Bitmap[] icons = logic.getModel().getMetierIcons();
		if (icons[0] != null) {
			setImageView(R.id.profile_button_metier_icon1, icons[0]);
		}
		if (icons[1] != null) {
			setImageView(R.id.profile_button_metier_icon2, icons[1]);
		}
	}

}
