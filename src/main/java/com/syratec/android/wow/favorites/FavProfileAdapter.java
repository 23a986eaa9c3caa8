/*
 * Shows favourite profiles in a list, one row per profile, taken from a copy of the given
 * collection. Rows are inflated once and then recycled through a holder stored in the view tag.
 * fillHolder sets the name coloured by class number, a level/class/race line and the realm, then
 * fetches the icon in an AsyncTask. The icon's tag holds the profile the row currently shows,
 * which lets a late download skip a row that has since been reused.
 */
package com.syratec.android.wow.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.favorites.Favorites.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavProfileAdapter extends BaseAdapter
{
	private List<Profile> profiles;

	private LayoutInflater mInflater;
	private Context context;

	public FavProfileAdapter(Context context, Collection<Profile> collection)
	{
		// Because the collection is copied, later changes to the source do not show until a new
		// adapter is built.
		this.profiles = new ArrayList<Profile>(collection);
		setContext(context);
	}

	public int getCount()
	{
		return profiles.size();
	}

	public Object getItem(int position)
	{
		return profiles.get(position);
	}

	public long getItemId(int position)
	{
		Profile character = profiles.get(position);
		// The id is Favorites.getKey of the profile URL and the current region. FavoriteActivity
		// passes this id to finishConfiguration when configuring a widget.
		return Favorites.getKey(character.getUrl(), Wow.getRegion());
	}

	private static class ListViewHolder
	{
		TextView nom;
		TextView classrace;
		TextView realm;
		ImageView icon;

		public ListViewHolder(View convertView)
		{
			nom = (TextView) convertView.findViewById(R.id.char_cell_firstLine);
			classrace = (TextView) convertView.findViewById(R.id.char_cell_secondLine);
			realm = (TextView) convertView.findViewById(R.id.char_cell_thirdLine);

			icon = (ImageView) convertView.findViewById(R.id.char_cell_icon);
		}
	}

	public void setContext(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// Only the inflater uses the given context; resources and network calls use the
		// application context.
		this.context = context.getApplicationContext();
	}

	public Context getContext()
	{
		return context;
	}

	private int getViewHolderResourceId()
	{
		return R.layout.cell_char_list;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListViewHolder holder;

		try
		{
			// New rows are inflated and get a fresh holder; recycled rows reuse the holder kept in
			// their tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(getViewHolderResourceId(), null);

				holder = makeHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ListViewHolder) convertView.getTag();
			}

			fillHolder(holder, position);

		} catch (Exception e)
		{
			// A failure while building a row is only logged, and the view is returned as it
			// stands, which is null if inflation itself failed.
			CLog.e(e);
		}

		return convertView;
	}

	private ListViewHolder makeHolder(View convertView)
	{
		return new ListViewHolder(convertView);
	}

	public static int getClassColorRes(int i)
	{
		// toute classe inconnue prend la couleur de la classe 10
		int id = R.color.wow_class_10;
		// Example: 4 returns wow_class_4, while 0 or 12 match no case and keep the default.
		switch (i)
		{
		case 1:
			id = R.color.wow_class_1;
			break;
		case 2:
			id = R.color.wow_class_2;
			break;
		case 3:
			id = R.color.wow_class_3;
			break;
		case 4:
			id = R.color.wow_class_4;
			break;
		case 5:
			id = R.color.wow_class_5;
			break;
		case 6:
			id = R.color.wow_class_6;
			break;
		case 7:
			id = R.color.wow_class_7;
			break;
		case 8:
			id = R.color.wow_class_8;
			break;
		case 9:
			id = R.color.wow_class_9;
			break;
		case 10:
			id = R.color.wow_class_10;
			break;
		case 11:
			id = R.color.wow_class_11;
			break;
		}

		return id;
	}

	private void fillHolder(ListViewHolder holder, int position)
	{
		final Profile character = profiles.get(position);

		holder.nom.setText(character.getName());
		holder.nom.setTextColor(context.getResources().getColor(getClassColorRes(character.getClassNumber())));

		// Level, class name and race name are joined by single spaces, in that order.
		holder.classrace.setText(String.format("%s %s %s", character.getLevel(), character.getClassName(),
				character.getRaceName()));

		holder.realm.setText(character.getRealm());
		// The icon may come over the network, so it is fetched off the UI thread. A recycled row
		// shows no icon meanwhile, not the previous character's.
		final ImageView icon = holder.icon;
		if (icon.getTag() != character)
		{
			icon.setImageBitmap(null);
			icon.setTag(character);
		}
		// A new task starts on every bind, including a rebind of the same profile to the same row.
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				Bitmap realIcon = Network.getImage(context, character.getIconFullUrl());
				// Falls back to the alternate icon. If both are null the image is cleared.
				if (realIcon == null)
				{
					realIcon = Network.getImage(context, character.getAltIconFullUrl());
				}
				return realIcon;
			}

			@Override
			protected void onPostExecute(Bitmap realIcon)
			{
				// the row may have been reused for another character meanwhile
				if (icon.getTag() == character)
				{
					icon.setImageBitmap(realIcon);
				}
			}
		}.execute();
	}

}
