/*
 * Routes taps on the news screen to Logic: a tap on the favorite icon toggles the favorite, and a
 * tap on a feed row opens the character or the item it names, using Logic's base URL and the
 * current language.
 */
package com.syratec.android.wow.actnews;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.syratec.android.common.mvc.ThreadedHandler;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.wow.metier.NewsInfo;

public class EventHandler extends ThreadedHandler
{
	private Logic	logic;

	public EventHandler(Logic logic)
	{
		this.logic = logic;
	}

	public void bind(Activity activity)
	{
		// Must run after the activity has set its layout, because findViewById looks the icon up
		// there.
		link(activity, R.id.icon_favorite);
	}

	private void link(Activity view, int id)
	{
		view.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void doClick(View v)
	{
		switch(v.getId())
		{
		case R.id.icon_favorite:
			logic.doToggleFavorite();
			break;
		default:
			break;
		}
	}

	@Override
	public void doItemClick(AdapterView<?> adapt, View view, int pos, long id)
	{
		NewsAdapter ia = (NewsAdapter) adapt.getAdapter();
		NewsInfo item = ia.getItem(pos);
		// An owner link takes priority over an item id, and a row with neither does nothing. E.g.
		// base B, language en and owner x give B/wow/en/character/x/, while item links carry no
		// trailing slash.
		if( item.getOwnerShortUrl() != null )
		{
			logic.getView().startActivity(Controller.getCharacterActivityIntent(view.getContext(), String.format("%s/wow/%s/character/%s/", logic.getBaseUrl(), Wow.getShortLang(), item.getOwnerShortUrl())));
		}
		else if( item.getItemId() > 0 )
		{
			Controller.startItemActivity(	view.getContext(),
											String.format("%s/wow/%s/item/%s", logic.getBaseUrl(), Wow.getShortLang(), item.getItemId()));
		}
	}
}
