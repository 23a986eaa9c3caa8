/*
 * Lets the user page through the widget layouts, previewing each with a fixed sample profile, then
 * hands off to the favorite chooser. The left and right buttons move style_index, and adjustState
 * redraws the preview and the counter. OK marks the activity as configuring and forwards through
 * the base class, whose result handler later saves the choice and starts the widget update
 * service.
 */
package com.syratec.android.wow.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.favorites.FavoriteActivity;
import com.syratec.android.wow.favorites.Favorites;

/**
 * Lets the user pick a widget style before choosing the favorite to show
 */
public class WidgetConfigureActivity extends AbstractWidgetConfiguratorActivity
		implements View.OnClickListener {
	/**
	 * A widget's style is stored as an index into this array and resolved here by
	 * WowWidget.UpdateService.buildUpdate, so reordering or removing entries changes what existing
	 * widgets show.
	 */
	public static final int[] LAYOUTS_STYLE = {
			R.layout.widget_char_view, R.layout.widget_char_view2,
			R.layout.widget_char_view3, R.layout.widget_char_view4,
			R.layout.widget_map_portrait,
			R.layout.widget_banner, R.layout.widget_banner_portrait,
			R.layout.widget_horde, R.layout.widget_horde2,
			R.layout.widget_horde_big,
			R.layout.widget_horde_portrait,
			R.layout.widget_horde_portrait_big,
			R.layout.widget_alliance, R.layout.widget_alliance2,
			R.layout.widget_alliance_big,
			R.layout.widget_alliance_portrait,
			R.layout.widget_alliance_portrait_big };
	private static final int N_STYLES = LAYOUTS_STYLE.length;
	LinearLayout mWidget;
	int style_index = 0;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			Wow.setContext(this);
			// Must come before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Set the layout
			setContentView(R.layout.activity_configure_view);
			mWidget = (LinearLayout) findViewById(R.id.ws_switch);
			((Button) findViewById(R.id.button_configure_ok))
					.setOnClickListener(this);
			((Button) findViewById(R.id.ws_button_left))
					.setOnClickListener(this);
			((Button) findViewById(R.id.ws_button_right))
					.setOnClickListener(this);
			// Puts the current wallpaper behind the preview; without one, the layout's own
			// background stays.
			Drawable wp = getWallpaper();
			if (wp != null)
				findViewById(R.id.conf_root).setBackgroundDrawable(wp);

			adjustState();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Adjust the state of manager widget
	 */
	private void adjustState() {
		// The buttons are disabled at either end, which keeps style_index inside 0..N_STYLES-1.
		// With 17 layouts, the first page passes 1 and 17 to the header string and enables only
		// the right button.
		drawWidgetSample(LAYOUTS_STYLE[style_index]);
		((TextView) findViewById(R.id.ws_counter))
				.setText(getResources().getString(R.string.ws_header_count,
						style_index + 1, N_STYLES));

		((Button) findViewById(R.id.ws_button_left)).setEnabled(style_index > 0);
		((Button) findViewById(R.id.ws_button_right)).setEnabled(style_index < N_STYLES - 1);
	}

	/**
	 * Draw the widget in the manager widget area
	 * @param layout the layout of this widget
	 */
	private void drawWidgetSample(int layout) {
		// Clears the previous sample so only the current layout is shown.
		mWidget.removeAllViews();
		Favorites.Profile perso = getSamplePerso();
		View v = getLayoutInflater().inflate(layout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mWidget.addView(v, lp);

		WowWidgetDrawer drawer = new WowWidgetDrawer(mWidget);
		// The sample profile already carries a bitmap, so the drawer's image step skips its
		// network fetch.
		drawer.draw(this, perso);
	}

	private Favorites.Profile getSamplePerso() {
		Favorites.Profile perso = new Favorites.Profile();
		perso.setName("Sanctuary");
		perso.setRealm("Blizzard's Den");
		perso.setClassName("Druid");
		perso.setRaceName("Elf");
		perso.setImage(((BitmapDrawable) getResources().getDrawable(
				R.drawable.test_portrait)).getBitmap());
		perso.setLevel(85);
		return perso;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.ws_button_left) {
				style_index--;
				adjustState();
			}
			if (v.getId() == R.id.ws_button_right) {
				style_index++;
				adjustState();
			}

			if (v.getId() == R.id.button_configure_ok) {
				Intent intent = new Intent(this, FavoriteActivity.class);
				intent.putExtra(WowWidget.EXTRA_WIDGET_STYLE, style_index);
				// We are in configuration
				setConfiguring(true);
				// The configuring flag set just above is copied into the forwarded intent, so it
				// must be set first. The style stored afterwards is what finishConfiguration saves
				// when the chooser returns.
				forwardConfiguration(intent);
				setWidgetStyle(style_index);
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

}
