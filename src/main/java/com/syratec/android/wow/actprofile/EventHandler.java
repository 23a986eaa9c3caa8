/*
 * Wires the profile screen's buttons and optional item list to one handler, which reads the
 * current CharacterProfile from the Logic's model. Button clicks start other screens through
 * Controller, or toggle the character in the current region's favorites. As an Observer of
 * ProfileModel, the handler rebuilds the item list header and adapter once a profile is present.
 * bind must run before update, because bind creates the Handler and decides showItemList.
 */
package com.syratec.android.wow.actprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.actprofileitems.ItemAdapter;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.wow.metier.CharacterProfile;

import java.util.Observable;
import java.util.Observer;

public class EventHandler extends ThreadedHandler implements Observer {
	private Logic logic;

	private ListView itemListView;
	private boolean showItemList = false;
	private View rightHeader;
	Handler handler;

	public EventHandler(Logic logic) {
		this.logic = logic;
	}

	public void bind(Activity activity) {
		// liaisons general
		link(activity, R.id.icon_favorite);
		link(activity, R.id.profile_button_3d);
		link(activity, R.id.profile_button_guild);
		link(activity, R.id.profile_button_carac);
		link(activity, R.id.profile_button_item);
		link(activity, R.id.profile_button_news);
		link(activity, R.id.profile_button_raid);

		// liaison pour liste des items
		itemListView = (ListView) activity.findViewById(R.id.profile_item_list);
		// Layouts without profile_item_list skip all list setup. With showItemList false, update
		// then does nothing.
		showItemList = itemListView != null;
		if (showItemList) {
			itemListView.setOnItemClickListener(this);
			// The header is looked up only here, so fillItemListHeader relies on a layout that has
			// both right_part and profile_header.
			initItemListHeader(activity);
		}		
		handler = new Handler();
	}

	private void initItemListHeader(Activity activity) {
		rightHeader = activity.findViewById(R.id.right_part).findViewById(R.id.profile_header);
		// INVISIBLE hides the portrait but keeps its space, so the header layout does not shift.
		rightHeader.findViewById(R.id.profile_header_portrait_slot).setVisibility(View.INVISIBLE);
	}

	private void fillItemListHeader(CharacterProfile theChar) {
		// Any faction other than "horde", including null, gets the alliance background.
		int bg = "horde".equals(theChar.getFaction()) ? R.drawable.header_horde : R.drawable.header_alliance;
		((RelativeLayout) rightHeader).setBackgroundResource(bg);
		// Builds the label as item score label, then " : ", then mean score.
		String label = theChar.getItemScoreLabel() + " : " + theChar.getItemMeanScore();
		((TextView)rightHeader.findViewById(R.id.profile_header_name)).setText(label);
	}

	private void link(Activity view, int id) {
		view.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void doClick(View view) {
		int id = view.getId();
		CharacterProfile theChar = logic.getModel().getProfile();
		Context context = view.getContext();
		switch (id) {
		case R.id.profile_button_3d:
			Controller.start3DToonPreload(context, theChar);
			break;
		case R.id.profile_button_guild:
			Controller.startGuildActivity(context,
					theChar.makeUrl(theChar.getGuildUrl()));
			break;
		case R.id.profile_button_news:
			Controller.startNewsActivity(context, theChar);
			break;
		case R.id.profile_button_item:
			Controller.startItemActivity(context, theChar);
			break;
		case R.id.profile_button_carac:
			Controller.startCharacteristicActivity(context, theChar);
			break;
		case R.id.icon_favorite:
			doToggleFavorites();
			break;
		}

	}

	/**
	 * Removes the character from, or adds it to, the current region's favorites. It saves that
	 * region, then re-checks isFavorite so the model's flag reflects the stored state.
	 */
	private void doToggleFavorites() {
		CharacterProfile perso = logic.getModel().getProfile();
		FavoritesManager fm = FavoritesManager.getInstance();
		// recupere les favoris de la région courante
		Favorites fav = fm.getCurrentFavorites();

		int region = Wow.getRegion();
		if (fav.isFavorite(perso, region)) {
			// Removal is keyed by the profile URL plus region, while the check and add take the
			// whole profile.
			fav.removeProfile(perso.getUrl(), region);
		} else {
			fav.addProfile(perso, region);
		}
		// sauver les favoris de la région courante
		fm.saveRegion(logic.getView(), Wow.getRegion());

		// mise a jour du paneau
		logic.getModel().setFavorite(fav.isFavorite(perso, region));
	}

	@Override
	public void doItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ItemAdapter ia = (ItemAdapter) adapter.getAdapter();
		CharacterProfile.ItemOnProfile item = (CharacterProfile.ItemOnProfile) ia.getItem(position);
		CharacterProfile profile = logic.getModel().getProfile();
		// The item page URL joins the profile's base URL with the item's relative URL. The cached
		// HTML description and item level go along with it.
		Controller.startItemActivity(view.getContext(), profile.getBaseUrl() + item.getUrl(),item.getHtmlDescription(), profile, item.getiLevel());
	}

	@Override
	public void update(Observable obj, Object data) {
		// Notifications from any other Observable are ignored.
		if (!(obj instanceof ProfileModel))
			return;
		final CharacterProfile profile = ((ProfileModel) obj).getProfile();
		if (profile != null) {
			if (showItemList) {
				// Posting through the Handler runs the view changes on the thread that called
				// bind, whichever thread sent the notification.
				handler.post(new Runnable() {

					@Override
					public void run() {
						fillItemListHeader(profile);
						// A new adapter is built on every update, replacing the previous list
						// contents.
						itemListView.setAdapter(new ItemAdapter(itemListView.getContext(), profile));
					}
				});
			}
		}
	}
}
