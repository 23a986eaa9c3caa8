/*
 * SAX handler that decodes a character's talent points for one requested group. Each non-pet
 * talentGroup records the group name, icon, primary value and active flag. The talentSpec that
 * follows posts a group-summary action and, for the requested group only, decodes its value
 * string. compute reads one character per talent position that has an icon name registered on the
 * loader. It starts a thread per talent to fetch the matching icon and post the update.
 */
package com.syratec.android.wow.talent;

import android.graphics.Bitmap;

import com.syratec.android.common.network.Network;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.Wow;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class TalentValuesSaxHandler extends HandlerBase {

	private static final String XML_GROUP_ELT = "talentGroup";
	private static final String XML_GROUP_GROUP_ATT = "group";
	private static final String XML_GROUP_ICON_ATT = "icon";
	private static final String XML_GROUP_PRIM_ATT = "prim";
	private static final String XML_GROUP_ACTIVE_ATT = "active";
	private static final String XML_PET_ELT = "pet";
	private static final String XML_SPEC_ELT = "talentSpec";
	private static final String XML_SPEC_VALUE_ATT = "value";
	private static final String XML_SPEC_ONE_ATT = "treeOne";
	private static final String XML_SPEC_TWO_ATT = "treeTwo";
	private static final String XML_SPEC_THREE_ATT = "treeThree";

	/**
	 * Set when a pet element opens and cleared when one closes, so groups and specs inside it are
	 * ignored.
	 */
	private boolean isReadingPetTalents = false;
	private TalentActivity activity;
	private TalentLoadAsyncTask loader;
	private String group;
	private String currentGroup;
	private String icon;
	private String prim;
	private String active;
	
	public TalentValuesSaxHandler(TalentActivity ta, String group, TalentLoadAsyncTask loader) {
		this.loader = loader;
		this.activity = ta;
		this.group = group;
	}

	@Override
	public void startElement(final String name, final AttributeList attributes) throws SAXException {
		// Checked on every element; throwing "ProcManInter" aborts the parse.
		if (ProcessManager.interrupted()) {
			throw new SAXException("ProcManInter");
		}

		startGroup(name, attributes);
		
		startSpec(name, attributes);
		
		if (name.equals(XML_PET_ELT)) {
			isReadingPetTalents = true;
		}
	}

	@Override
	public void endElement(final String name) throws SAXException {

		// gestion des elements de pets
		if (name.equals(XML_PET_ELT)) {
			isReadingPetTalents = false;
		}
	}

	private void startGroup(String name, AttributeList attributes) {
		// Chaque noeud de 'talentGroup' equivaut a une specialite
		if (name.equals(XML_GROUP_ELT)) {
			// Pet talent groups do not overwrite the current group's fields.
			if (!isReadingPetTalents) {
				currentGroup = attributes.getValue(XML_GROUP_GROUP_ATT);
				icon = attributes.getValue(XML_GROUP_ICON_ATT);
				prim = attributes.getValue(XML_GROUP_PRIM_ATT);
				active = attributes.getValue(XML_GROUP_ACTIVE_ATT);
			}
		}
	}
	
	private void startSpec(String name, AttributeList attributes) {
		// Chaque noeud de 'talentSpec' equivaut a la liste des talents
		// de la specialite dans la balise 'talentGroup'
		if (name.equals(XML_SPEC_ELT)) {
			if (!isReadingPetTalents) {
				// With no activity, no summary is posted, but the requested group's points are
				// still decoded.
				if (activity != null) {
					String t1 = attributes.getValue(XML_SPEC_ONE_ATT);
					String t2 = attributes.getValue(XML_SPEC_TWO_ATT);
					String t3 = attributes.getValue(XML_SPEC_THREE_ATT);
					// The group icon is downloaded on the parsing thread before the action is
					// posted.
					Bitmap bmp = Network.getImage(activity, Wow.computeTalentTreeIconUrl(icon));
					// Any active attribute, even an empty one, marks the group active; only its
					// absence makes it inactive.
					TalentAsyncAction aa = TalentAsyncAction.makeUpdateGroup(currentGroup, prim, bmp, t1, t2, t3, active == null ? false : true);
					loader.post(aa);
				}
				
				// currentGroup must have been set by a preceding non-pet talentGroup; otherwise
				// this call throws NullPointerException.
				if (currentGroup.equals(group)) {
					String value = attributes.getValue(XML_SPEC_VALUE_ATT);
					// An empty value is replaced by a run of '0' characters, so every talent is
					// shown as having no points.
					if (value.equals("")) {
						value = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
					}
					compute(value);
				}
			}
		}
	}
	
	private void compute(String value) {
		// charAt advances only at positions that have an icon name. For example, if tree 0 tier 0
		// has talents only in columns 1 and 2, the value "30…" gives column 1 "3" and column 2
		// "0". The value must have at least one character per registered position, or substring
		// throws StringIndexOutOfBoundsException.
		int charAt = 0;
		for (int tree = 0; tree < 3; tree++) {
			for (int tier = 0; tier < 11; tier++) {
				for (int column = 0; column < 4; column++) {
					final int viewId = TalentAsyncAction.getViewId(tree, column, tier);
					String iconName = loader.getIconName(viewId);
					if (iconName != null) {
						String val = value.substring(charAt, charAt+1);
						charAt ++;
						// A "0" selects the unselected icon variant and an icon-only update. Any
						// other character selects the selected variant and a value update carrying
						// that character.
						if (val.equals("0")) {
							String iconUrl = Wow.computeTalentIconUrl(iconName, false);
							IconLoader iconLoader = new IconLoader(iconUrl, tree, column, tier, null);
							iconLoader.start();
						} else {
							String iconUrl = Wow.computeTalentIconUrl(iconName, true);
							IconLoader iconLoader = new IconLoader(iconUrl, tree, column, tier, val);
							iconLoader.start();
						}
					}
				}
			}
		}
	}
	
	/**
	 * One thread is started per talent; a null val marks an icon-only update and a non-null val a
	 * value update.
	 */
	private class IconLoader extends Thread{
		String iconUrl;
		int mtree; 
		int mcolumn; 
		int mtier;
		String val;
		public IconLoader(String iconUrl, int t, int c, int ti, String v) {
			this.iconUrl = iconUrl;
			mtree = t; 
			mcolumn = c; 
			mtier = ti; 
			val = v;
		}
		@Override
		public void run() {
			// The icon is fetched from the memory cache layer with a null third argument; whatever
			// Bitmap comes back is posted as is.
			Bitmap icon = Network.getMemoryCachedImage(activity, iconUrl, null);
			if (val != null) {
				loader.post(TalentAsyncAction.makeValueUpdate(mtree, mcolumn, mtier, val, icon));
			} else {
				loader.post(TalentAsyncAction.makeUpdateIcon(mtree, mcolumn, mtier, icon));
			}
		}
	}
}
