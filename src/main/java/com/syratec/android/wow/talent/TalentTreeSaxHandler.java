/*
 * SAX handler that builds talent trees from XML while posting UI actions to a TalentLoadAsyncTask.
 * A tree element records the tree order, downloads the tree icon and posts a title, while its
 * background loads on a separate thread. In trees below 3, a talent element records the talent in
 * TalentTreeDescription, posts an add-icon action and registers the icon name under its view id. A
 * rank element adds a rank description and remembers its level, which is posted when the talent
 * closes. The fields tree, column, tier and talentLevel carry position between events, so ranks
 * must sit inside talents and talents inside trees.
 */
package com.syratec.android.wow.talent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syratec.android.common.network.Network;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.Wow;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class TalentTreeSaxHandler extends HandlerBase {

	private static final String XML_TREE_ELT = "tree";
	private static final String XML_TREE_ORDER_ATT = "order";
	private static final String XML_TREE_BACKGROUND_ATT = "bgImage";
	private static final String XML_TREE_ICON_ATT = "icon";
	private static final String XML_TREE_NAME_ATT = "name";

	private static final String XML_TALENT_ELT = "talent";
	private static final String XML_TALENT_COL_ATT = "column";
	private static final String XML_TALENT_TIER_ATT = "tier";
	private static final String XML_TALENT_ICON_ATT = "icon";
	private static final String XML_TALENT_KEY_ATT = "key";
	private static final String XML_TALENT_NAME_ATT = "name";
	private static final String XML_TALENT_REQ_ATT = "requires";

	private static final String XML_RANK_ELT = "rank";
	private static final String XML_RANK_LVL_ELT = "lvl";
	private static final String XML_RANK_DESC_ELT = "description";

	/**
	 * Stays -1 until a tree element is read; since -1 is below 3, talents met before any tree
	 * would still be indexed, under tree -1.
	 */
	private int tree = -1;
	private int column = -1;
	private int tier = -1;
	private String talentLevel;
	private Context context;
	private TalentLoadAsyncTask loader;
	private TalentTreeDescription descriptions;

	public TalentTreeSaxHandler(final Context context, TalentLoadAsyncTask loader, TalentTreeDescription ttd) {
		this.context = context;
		this.loader = loader;
		this.descriptions = ttd;
	}

	@Override
	public void startElement(final String name, final AttributeList attributes) throws SAXException {
		// Checked on every element; throwing "ProcManInter" aborts the whole parse.
		if (ProcessManager.interrupted()) {
			throw new SAXException("ProcManInter");
		}

		// Each helper tests the element name itself, so all three are called for every element.
		startTree(name, attributes);
		
		startTalent(name, attributes);
		
		startRank(name, attributes);
		
	}
	
	@Override
	public void endElement(String name) throws SAXException {
		 endTalent(name);
	}

	private void startTree(String name, AttributeList attributes) {
		if (name.equals(XML_TREE_ELT)) {
			// A missing or non-integer order attribute throws NumberFormatException, which is not
			// caught here and ends the parse.
			tree = Integer.parseInt(attributes.getValue(XML_TREE_ORDER_ATT));
			final String bgImage = attributes.getValue(XML_TREE_BACKGROUND_ATT);
			// Its own thread keeps parsing from waiting on the background image, so the background
			// action may be posted after later talents.
			BackgroundLoader bl = new BackgroundLoader();
			bl.bckUrl = Wow.computeTalentBackground(bgImage);
			bl.mtree = tree;
			bl.start();
			String iconN = attributes.getValue(XML_TREE_ICON_ATT);
			final String treeName = attributes.getValue(XML_TREE_NAME_ATT);
			// Unlike the background, the tree icon is downloaded on the parsing thread, which
			// blocks until the image is fetched.
			Bitmap icon = Network.getImage(context, Wow.computeTalentTreeIconUrl(iconN));
			loader.post(TalentAsyncAction.makeFillTreeTitle(tree, treeName, icon, "-"));
		}
	}

	private void startTalent(String name, AttributeList attributes) {
		// On n'indexe pas les talents de la 4eme branche
		if (tree < 3) { 
			if (name.equals(XML_TALENT_ELT)) {
				final String iconName = attributes.getValue(XML_TALENT_ICON_ATT);
				column = Integer.parseInt(attributes.getValue(XML_TALENT_COL_ATT));
				tier = Integer.parseInt(attributes.getValue(XML_TALENT_TIER_ATT));
				final int key = Integer.parseInt(attributes.getValue(XML_TALENT_KEY_ATT));
				final String talentName = attributes.getValue(XML_TALENT_NAME_ATT);
				int requires = -1;
				// Integer.parseInt throws NumberFormatException on both null and non-numeric text,
				// so a talent without a valid requires attribute keeps -1.
				try {
					requires = Integer.parseInt(attributes.getValue(XML_TALENT_REQ_ATT));
				} catch (NumberFormatException e) {
				}

				descriptions.addTalent(key, talentName, iconName, requires);

				loader.post(TalentAsyncAction.makeAddIcon(key, tree, column, tier));

				// TalentValuesSaxHandler.compute later looks up this view id, built from tree,
				// column and tier, to find the talent's icon name.
				final int viewId = TalentAsyncAction.getViewId(tree, column, tier);
				loader.putIconName(viewId, iconName);
			}
		}
	}

	/**
	 * The creating code fills both fields before start; any exception is swallowed, so a failed
	 * download just leaves the tree without a background.
	 */
	private class BackgroundLoader extends Thread {
		String bckUrl;
		int mtree;
		@Override
		public void run() {
			try {
				Bitmap bck = Network.getImage(context, bckUrl);
				Drawable drw = new BitmapDrawable(bck);
				loader.post(TalentAsyncAction.makeTreeBackground(mtree, drw));
			} catch (Exception e) {
			}
		}
	}

	private void endTalent(String name) {
		// Posts the lvl of the last rank element seen, because talentLevel is not reset between
		// talents.
		if (name.equals(XML_TALENT_ELT)) {
			// Notification de la fin du traitement d'un talent
			loader.post(TalentAsyncAction.makeUpdateTextLevel(tree, column, tier, talentLevel));
		}
	}

	private void startRank(String name, AttributeList attributes) {
		if (tree < 3 && name.equals(XML_RANK_ELT)) {
			// lvl must be an integer string: it is parsed for addRank and also kept as text for
			// the level label.
			talentLevel = attributes.getValue(XML_RANK_LVL_ELT);
			final String desc = attributes.getValue(XML_RANK_DESC_ELT);
			descriptions.addRank(desc, Integer.parseInt(talentLevel));
		}
	}

}
