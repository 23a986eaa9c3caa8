/*
 * Routes clicks on the item screen to other screens, and shows the 3D button once the observed
 * ItemModel holds an item of a listed slot. bind must run before update, because it sets button3D
 * and creates the Handler that update posts to. That Handler is bound to the looper of the thread
 * calling bind. The upgrade button opens a speciality dialog with this object as listener. The
 * chosen key comes back through onSpecialityClick, which starts UpdateItemActivity.
 */
package com.syratec.android.wow.actitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.actupgrade.UpdateItemActivity;
import com.syratec.android.wow.actupgrade.specdialog.SpecialityDialogBuilder;
import com.syratec.wow.metier.Item;

import java.util.Observable;
import java.util.Observer;

/**
 * Classe gerant les evenements de l'ecran d'affichage d'un objet
 * 
 * 
 */
public class EventHandler extends ThreadedHandler implements
		SpecialityDialogBuilder.OnSpecialityClickListener, Observer {

	private Logic logic;
	private Handler handler;
	private View button3D;

	public EventHandler(Logic logic) {
		this.logic = logic;
	}

	public void bind(Activity view) {
		View b = view.findViewById(R.id.item_upgrade);
		// onSpecialityClick sends the owner profile, so without one the upgrade button is hidden
		// and gets no listener. Otherwise its background is tinted: multiplying by 0xffffffff
		// keeps every channel, and adding 0xffaa0000 raises red by 0xaa, clamped at 255.
		if (logic.getProfile() == null) {
			b.setVisibility(View.GONE);
		} else {
			b.setOnClickListener(this);
			b.getBackground().setColorFilter(
					new LightingColorFilter(0xffffffff, 0xffaa0000));
		}

		// le bouton 3D
		button3D = view.findViewById(R.id.item_3D);
		button3D.setOnClickListener(this);
		// Starts hidden; only update makes it visible, and only for the slots listed in its
		// switch.
		button3D.setVisibility(View.GONE);

		// le handler pour manager le GUI
		handler = new Handler();
	}

	@Override
	public void doClick(View v) {

		if (v.getId() == R.id.item_3D) {
			Controller.start3DToonActivity(v.getContext(), logic.getModel()
					.getItem());
		}

		if (v.getId() == R.id.item_upgrade) {
			logic.getView().post(new Runnable() {

				@Override
				public void run() {

					SpecialityDialogBuilder.make(v.getContext(), logic
							.getModel().getProfile(), EventHandler.this);
				}
			});
		}
		if (v.getId() == R.id.item_source_bloc) {
			// Only the first source is used. An item with no source list or an empty one throws
			// here, and any exception in this block is logged rather than propagated.
			try {
				Item item = logic.getModel().getItem();
				Item.Source src = item.getSources().get(0);
				String name = src.getWHUrl(Wow.getShortLang());
				Controller.startMapActivity(v.getContext(), src.getZone(),
						name, item.getName(),
						"http://eu.battle.net/" + item.getIconUrl(),
						item.getSourceTypeDesc(), src, item.getQuality());
			} catch (Exception e) {
				CLog.e("(activityItem::)EventHandler::doClick", e);
			}
		}
	}

	@Override
	public void doItemClick(AdapterView<?> av, View v, int position, long itmid) {
	}

	@Override
	public void onSpecialityClick(String specialityKey) {
		Item item = logic.getModel().getItem();
		Intent intent = new Intent(logic.getView(), UpdateItemActivity.class);
		intent.putExtra("iepu", logic.getProfile());
		intent.putExtra("ies", specialityKey);
		intent.putExtra("iid", item.getId());
		// The type extra is 2 for weapons and 4 for every other item.
		intent.putExtra("type", (item.isWeapon() ? 2 : 4));
		logic.getView().startActivity(intent);
	}

	/**
	 * Gere la mise a jour des elements graphiques de l'ecran local
	 */
	public void update(Observable o, Object arg) {
		// Only ItemModel notifications with an item are handled. The visibility change is posted
		// to the handler so the view is touched on the handler's thread. The cases fall through to
		// an empty default, so any other slot leaves the button as it was.
		if (o instanceof ItemModel) {
			final ItemModel im = (ItemModel) o;
			if (im.getItem() != null) {
				handler.post(new Runnable() {
					public void run() {
						switch (im.getItem().getSlot()) {
						case Item.SLOT_HELM:
						case Item.SLOT_SHOULDER:
						case Item.SLOT_LEFT_HAND:
						case Item.SLOT_WEAPON:
						case Item.SLOT_BUCKLER:
							button3D.setVisibility(View.VISIBLE);
						default:
						}
					}
				});
			}
		}
	}
}
