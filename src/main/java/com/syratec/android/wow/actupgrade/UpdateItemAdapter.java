/*
 * Adapter that shows candidate upgrade items in cell_item rows with name, quality colour, item
 * level, heroic tag, icon, frame and a localized source text. The source text is built from the
 * item's JSON source fields and the translation object loaded by WOWHEAD, and is memoized by
 * source strings in a map shared by all holders. Each Holder lazily builds its own zone-id-to-name
 * map. clean empties the adapter's maps.
 */
package com.syratec.android.wow.actupgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowConstants;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays the candidate upgrade items
 * 
 */
public class UpdateItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Memo of built source texts, keyed by the item's source string followed by its source detail
	 * string.
	 */
	private Map<String, String> cacheSourceDescription = new HashMap<String, String>();
	/**
	 * A single builder reused for every key, so each key build starts by resetting its length.
	 */
	private StringBuffer cacheSourceDescriptionKeyBuilder = new StringBuffer();
	private Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
	private List<Item> items;
	private String baseUrl;
	private Context context;
	private JSONObject translation;

	public UpdateItemAdapter(Context context, CharacterProfile theChar, List<Item> items, JSONObject translation) {
		this.baseUrl = theChar.getBaseUrl();
		this.items = items;
		this.translation = translation;
		setContext(context);
	}

	private int getChildViewHolderResourceId() {
		return R.layout.cell_item;
	}

	/**
	 * Sets the context for the adapter
	 * 
	 * @param context
	 *            context to set
	 */
	public void setContext(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, since items have no id used here.
		return position;
	}

	@Override
	public View getView(int childPosition, View convertView, ViewGroup parent) {
		try {
			Holder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(getChildViewHolderResourceId(), null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.fill(childPosition);
		} catch (Exception e) {
			CLog.e(e);
		}
		return convertView;
	}

	private void setCacheSourceDesc(String k, String v) {
		cacheSourceDescription.put(k, v);
	}

	class Holder {
		private TextView nom;
		private TextView iLvl;
		private ImageView icon;
		private ImageView frame;
		private TextView sourceText;
		/**
		 * Per-row view holder. It looks up the child views once and renders a row on each fill
		 * call.
		 */
		private Set<String> loadingUrl = new HashSet<String>();
		private TextView heroic;
		private Resources res;
		private Handler handler;
		/**
		 * Built on first use from the translation data, then reused for every row this holder
		 * fills.
		 */
		private Map<Integer, String> zoneMap;

		public Holder(View v) {
			nom = (TextView) v.findViewById(R.id.cell_item_name);
			iLvl = (TextView) v.findViewById(R.id.cell_item_ilvl);
			icon = (ImageView) v.findViewById(R.id.cell_item_icon);
			frame = (ImageView) v.findViewById(R.id.cell_item_frame);
			sourceText = (TextView) v.findViewById(R.id.cell_item_enchant);
			heroic = (TextView) v.findViewById(R.id.cell_item_heroic);
			res = v.getResources();
			handler = new Handler();
			sourceText.setTextColor(res.getColor(R.color.white));

			// localized texts

			heroic.setText(translation.optJSONObject("LANG").optString("pr_print_heroic"));
			sourceText.setVisibility(View.VISIBLE);
			// The audit view in the shared cell layout does not apply to this list.
			v.findViewById(R.id.cell_item_audit).setVisibility(View.GONE);

		}

		public void fill(int childPosition) {
			Item i = items.get(childPosition);
			nom.setText(i.getName());
			// Quality indexes both ITEM_COLORS and PROFILE_FRAME_DRAWABLE, so it must be a valid
			// index into each array.
			nom.setTextColor(res.getColor(WowConstants.ITEM_COLORS[i.getQuality()]));
			iLvl.setText(Integer.toString(i.getiLevel()));

			sourceText.setText(getSourceDescription(i));
			heroic.setVisibility(i.isHeroic() ? View.VISIBLE : View.GONE);

			// The icon path is lowercased before being appended to the profile's base URL.
			String imgUrl = baseUrl + i.getIconUrl().toLowerCase();
			icon.setImageBitmap(Wow.getIconBitmap(context, imgUrl));
			frame.setImageResource(WowConstants.PROFILE_FRAME_DRAWABLE[i.getQuality()]);

		}

		private String getSourceDescription(Item i) {
			String s = "";
			try {
				// A null source type produces an empty description without touching the memo.
				String jsonSource = i.getSourceType(); // null = any location |
														// drop
				String jsonSourceMore = i.getSourceTypeDesc(); // [bd:1,z:268,n:"Gekkan"]
																// || [s:356]
																// //
																// profession ||
																// null
				s = jsonSource == null ? "" : getSourceDescription(jsonSource, jsonSourceMore);
			} catch (JSONException e) {
				CLog.e(e);
				// Malformed JSON or a missing translation key shows "???" instead of failing the
				// row.
				s = "???";
			}
			return s;
		}

		private String getSourceDescription(String jsonSource, String jsonSourceMore) throws JSONException {
			String r;
			// A null detail string is appended as the text "null", so it still yields a distinct
			// key.
			cacheSourceDescriptionKeyBuilder.setLength(0);
			cacheSourceDescriptionKeyBuilder.append(jsonSource).append(jsonSourceMore);
			String key = cacheSourceDescriptionKeyBuilder.toString();
			String result = cacheSourceDescription.get(key);
			if (result != null) {
				r = result;
			} else {
				JSONArray source = new JSONArray(jsonSource);
				// Translation keys carry an underscore before numeric ids, so source [2] is looked
				// up as "_2".
				String sourceKey = "_" + source.getString(0);
				String sourceType = translation.getJSONObject("g_sources").getString(sourceKey);

				if (jsonSourceMore == null) {
					r = sourceType;
					setCacheSourceDesc(key, r);
				} else {
					JSONObject sourcemore = new JSONArray(jsonSourceMore).getJSONObject(0);
					// A missing zone gives -1 and a zone of 0 is also treated as no zone, so both
					// take the non-instance branch.
					int zoneKey = sourcemore.optInt("z", -1);
					String name = sourcemore.optString("n");
					String skill = sourcemore.optString("s");

					// difficulty
					int dd = sourcemore.optInt("dd");
					// Any difficulty value not listed below leaves the suffix empty.
					String sdd = "";
					switch (dd) {
					case -2:
						sdd = "(H)";
						break;
					case -1:
						sdd = "(N)";
						break;
					case 2:
						sdd = "(25N)";
						break;
					case 3:
						sdd = "(10H)";
						break;
					case 4:
						sdd = "(25H)";
						break;
					}

					// Worked example: for source [1] and detail [{z:268,n:"Gekkan",dd:-2}], with
					// g_sources _1 = S and zone 268 = Z, the result is "S : Gekkan - Z (H)".
					if (zoneKey > 0) {
						// instance
						String zone = getZoneMap().get(zoneKey);
						// A named "_2" source gets the name-first layout. With no name, the text
						// is a boss-drop or source-type label plus the zone. A name with any other
						// source gets the full layout.
						if (name.length() == 0 || sourceKey.equals("_2")) {
							if (sourceKey.equals("_2") && name.length() > 0) {
								// case of faction: "[name] - [zone] [difficulty]"
								r = String.format("%s - %s %s", name, zone, sdd);
								setCacheSourceDesc(key, r);
							} else {
								if (sourcemore.optBoolean("bd")) {
									// boss drop: "[source_bossdrop] : [zone] [difficulty]"
									r = String.format("%s : %s %s", translation.getJSONObject("LANG").getString(
											"source_bossdrop"), zone, sdd);
									setCacheSourceDesc(key, r);
								} else {
									r = String.format("%s : %s %s", sourceType, zone, sdd);
									setCacheSourceDesc(key, r);
								}
							}
						} else {
							// "[sourcetype] : [name] - [zone] [difficulty]"
							r = String.format("%s : %s - %s %s", sourceType, name, zone, sdd);
							setCacheSourceDesc(key, r);
						}
					} else {
						// not instance
						if (skill.length() > 0) {
							// skill
							r = String.format("%s : %s", sourceType,
									translation.getJSONObject("g_spell_skills").getString("_" + skill));
							setCacheSourceDesc(key, r);
						} else {
							if (name.length() > 0) {
								// named source
								r = String.format("%s : %s", sourceType, name);
								setCacheSourceDesc(key, r);
							} else {
								r = sourceType;
								setCacheSourceDesc(key, r);
							}
						}
					}
				}
			}
			return r;
		}

		private Map<Integer, String> getZoneMap() throws JSONException {
			if (zoneMap == null) {
				zoneMap = new HashMap<Integer, String>();
				// Each entry of the zone array is a pair: a numeric id followed by a zone name.
				JSONArray map = translation.getJSONObject("LANG").getJSONObject("fidropdowns").getJSONArray("zone");
				for (int i = 0; i < map.length(); i++) {
					JSONArray z = map.getJSONArray(i);
					int k = z.getInt(0);
					String v = z.getString(1);
					zoneMap.put(k, v);
				}
			}
			return zoneMap;
		}
	}

	/**
	 * Empties the maps so they are rebuilt on the next use.
	 */
	public void clean() {
		cacheSourceDescription.clear();
		iconCache.clear();
	}

}
