/*
 * Stores a talent tree's descriptions keyed by talent key, the requirement links between talents,
 * and icon names keyed by view id. Loading must call addTalent before the addRank calls for that
 * talent, because ranks are appended to the talent added last; an addRank before any addTalent
 * throws NullPointerException. The per-key accessors delegate to the inner TalentDescription and
 * throw NullPointerException for a key that was never added.
 */
package com.syratec.android.wow.talent;

import android.content.Context;
import android.graphics.Point;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.WTr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TalentTreeDescription {
	
	private HashMap<Integer , TalentDescription> keyToDesc = new HashMap<Integer, TalentDescription>();
	private HashMap<Integer , String> viewIdToIconName = new HashMap<Integer, String>();
	/**
	 * 
	 * Liste de couples (départ, arrivée)
	 */
	private ArrayList<Point> arrows = new ArrayList<Point>();
	/**
	 * Target of addRank; replaced on each addTalent call.
	 */
	private TalentDescription currentTalent;
	public TalentTreeDescription(Context context) {super();this.context = context;}
	
	/**
	 * Ajoute une nouvelle description 
	 * @param key clef unique
	 * @param talentName nom du talent
	 * @param requires peut etre 0
	 */
	public void addTalent(int key, String talentName, String talentIconName, int requires) {
		currentTalent = new TalentDescription(talentName, talentIconName);
		keyToDesc.put(key, currentTalent);
		// A requires value of 0 or less means no prerequisite, so no link is recorded.
		if (requires>0 ) {
			addArrow(requires, key);
		}
	}
	private void addArrow(int keyFrom, int keyTo) {
		// x holds the required talent's key and y the dependent talent's key; TalentLoadAsyncTask
		// reads them in that order.
		Point p = new Point(keyFrom,keyTo);
		arrows .add(p);
	}
	public List<Point> getArrows() {
		return arrows;
	}
	public void putIconName(int viewId, String iconName) {
		viewIdToIconName.put(viewId, iconName);
	}

	public String getIconName(int viewId) {
		String linkImage = null;

		// Returns null when no icon name was stored for the view id.
		try {
			linkImage = viewIdToIconName.get(viewId);
		} catch (Exception e) {
		}
		return linkImage;
	}
	public void addRank(String description, int rank) {
		currentTalent.addRank(description, rank);
	}
	class TalentDescription {
		private String name;
		/**
		 * La case i contient la description du rang i+1.
		 */
		private ArrayList<String> ranks = new ArrayList<String>();
		private int userLevel = 0;
		public TalentDescription(String name, String link) {
			this.name = name;
		}
		public void setUserRank(int level) {
			this.userLevel = level;
		}
		public int getUserRank() {
			return this.userLevel;
		}
		public void addRank (String rank, int index) {
			// HTML
			String format = rank.replaceAll("<br/>", "\n");
			ranks.add(format);
			if (index != ranks.size())
				CLog.e("Error while loading TalentTreeDescription : "+index+"!="+ranks.size());
		}
		public String getName() {
			return name;
		}
		public int getMaxRank() {return ranks.size();} 
		private String getRankDescription (int rank) {
			String desc = ranks.get(rank - 1);
			return desc;
		}
		public String getRankString() {
			// The translated pattern is filled with the user's rank and then the maximum, for
			// example 2 and 3.
			String pat = WTr.getTranslationOf(context, "talents.rankStrOrder");
			return String.format(pat,userLevel,getMaxRank());
		}
		public String getDescription() {
			// A talent in which the user has no ranks shows its rank 1 text; with no ranks loaded
			// at all, ranks.get(0) throws.
			return getRankDescription(userLevel==0 ? 1 : userLevel);
		}
		private boolean isFull () { return userLevel == getMaxRank(); }
		/**
		 * Example with 3 ranks: user rank 2 gives the next-rank label and rank 3's text, while
		 * user rank 0 or 3 gives null from both methods.
		 */
		public String getNextRank() {
			return (userLevel > 0 && !isFull()) ? WTr.getTranslationOf(null, "talents.nextRank") : null;
		}
		public String getNextRankDescription() {
			return (userLevel > 0 && !isFull()) ? getRankDescription(userLevel+1) : null;
		}
	}
	public String getTalentName(int key) {
		return keyToDesc.get(key).getName();
	}

	public String getDescription(int key) {
		return keyToDesc.get(key).getDescription();
	}
	public String getRank(int key) {
		return keyToDesc.get(key).getRankString();
	}
	public int getMaxRank(int key) {
		return keyToDesc.get(key).getMaxRank();
	}
	
	public void setUserRank(int tn, int rank) {
		keyToDesc.get(tn).setUserRank(rank);
	}
	public int getUserRank(int tn) {
		return keyToDesc.get(tn).getUserRank();
	}
	private Context context;
	public String getNextRank(int tn) {
		return keyToDesc.get(tn).getNextRank();
	}
	public String getNextRankDescription(int tn) {
		return keyToDesc.get(tn).getNextRankDescription();
	}


}
