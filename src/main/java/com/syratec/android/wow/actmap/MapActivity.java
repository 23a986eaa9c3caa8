/*
 * Shows a map for one target. onCreate sets the layout and builds a Logic controller, which loads
 * data in the background and publishes it through a MapModel. updateGui acts on the value sent
 * with each notification: the 3D-button, icon and map keys update their views, a List is treated
 * as coordinates and layered over the current map, and any other value refreshes the header texts.
 * In portrait, the map bitmap is rotated by 90° before display.
 */
package com.syratec.android.wow.actmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.OrientationControl;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowConstants;
import com.syratec.wow.metier.MapPosition;

import java.util.List;
import java.util.Observable;

/**
 * Activité pour l'affichage de la carte.
 */
public class MapActivity extends ViewActivity {
	/**
	 * Intent extra keys read by Logic; the code that starts this activity must use these same
	 * constants.
	 */
	public static final String EXTRA_ZONE_ID = "1";
	public static final String EXTRA_NAME = "2";
	public static final String EXTRA_ICON = "3";
	public static final String EXTRA_TARGET = "4";
	public static final String EXTRA_DETAIL = "6";
	public static final String EXTRA_URL = "u";
	public static final String EXTRA_QUALITY = "Q";

	private Logic logic;
	private boolean isLandscape;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		Wow.initActivity(this, false);

		this.setContentView(R.layout.activity_map);
		Wow.callGoogleAnalytics(this);
		// The layout is set before Logic is created, because Logic's loading updates views that
		// are looked up by id.
		logic = new Logic(this);
		isLandscape = OrientationControl.isLandscape(this);
		CLog.log("NAV", "MapActivity zone=" + logic.getZone());

		// Tracking des activités
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY,
				EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
	}

	/**
	 * En portrait, la map est tournée de 90° pour être affichée.
	 * 
	 * @param bitmap
	 *            la map
	 * @return la map éventuellement tournée
	 */
	private Bitmap rotateBitmap(Bitmap bitmap) {
		if (!isLandscape) {
			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			// The rotation swaps width and height; the true argument turns on filtering while the
			// bitmap is transformed.
			Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
			bitmap = rotatedBMP;
		}
		return bitmap;
	}

	/** {@inheritDoc} */
	@Override
	protected void updateGui(Observable observable, Object data) {
		// Notifications are ignored until the logic field is assigned.
		if (logic != null) {
			if (MapModel.SHOW_NPC_3D_BUTTON.equals(data)) {
				View v = findViewById(R.id.map_show_npc);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.sendAsync(EventTracker.Categories.VIEW, EventTracker.Sources.WOW_DROID_ARMORY,
								EventTracker.Targets.BOSS_3D_VIEW, logic.getModel().getDisplayId());
						// The display id and model type are read from the model at click time.
						Controller.start3DToonActivity(MapActivity.this, logic.getModel().getDisplayId(), logic.getModel().getModelType());
					}
				});
			} else if (MapModel.UPD_ICON.equals(data)) {
				((ImageView) findViewById(R.id.map_header_icon)).setImageBitmap(logic.getModel().getIcon());
			} else if (MapModel.UPD_MAP.equals(data)) {
				((ImageView) findViewById(R.id.map_image)).setImageBitmap(rotateBitmap(logic.getModel().getMap()));
			} else if (data instanceof List<?>) {
				try {
					// Two layers are built: the map drawable already in the view, then the
					// position overlay. This relies on the map being set before the coordinates,
					// which is the order Logic publishes them in.
					Drawable[] array = new Drawable[2];
					ImageView img = (ImageView) findViewById(R.id.map_image);

					array[0] = img.getDrawable();
					PositionDrawable pos = new PositionDrawable((List<MapPosition.Point>) data);
					array[1] = pos;
					// The overlay bounds are the view size, and PositionDrawable scales percentage
					// coordinates to these right and bottom edges.
					pos.setBounds(0, 0, img.getWidth(), img.getHeight());

					LayerDrawable lrd = new LayerDrawable(array);
					img.setImageDrawable(lrd);
				} catch (Exception e) {
					// A failure here is only logged, so the plain map stays in the view.
					CLog.e(e);
				}
			} else {
				MapModel model = logic.getModel();
				TextView tv = (TextView) findViewById(R.id.map_header_name);
				tv.setText(model.getName());
				// The quality value indexes WowConstants.ITEM_COLORS directly, so it must be a
				// valid index.
				tv.setTextColor(tv.getResources().getColor(WowConstants.ITEM_COLORS[model.getQuality()]));
				tv = (TextView) findViewById(R.id.map_header_detail);
				tv.setText(model.getDetail());
				tv = (TextView) findViewById(R.id.map_header_target);
				tv.setText(model.getTarget());

			}
		}
	}
}
