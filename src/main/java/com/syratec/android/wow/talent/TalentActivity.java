/*
 * Shows a character's talents as three trees for one of two talent groups. onCreate reads the
 * character link and class from the intent and selects group "1", which calls loadTrees. loadTrees
 * builds fresh tree and title views and a new TalentTreeDescription, then hands them to a
 * TalentLoadAsyncTask registered with the process manager. The TalentAsyncAction subclasses call
 * back into this activity to fill views, save per-key positions and record user ranks. Clicks on a
 * group panel switch groups, and clicks on a talent open a description dialog.
 */
package com.syratec.android.wow.talent;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;

import java.util.HashMap;
import java.util.Map;

public class TalentActivity extends Activity implements View.OnClickListener{
	/**
	 * ключ аддона, указывающий ссылку на описываемого героя
	 */
	public static final String EXTRA_URL = "_url";
	public static final String EXTRA_CLASS = "_class";
	/**
	 * описания талантов текущей группы
	 */
    TalentTreeDescription descriptions = null;
    
    /**
     * ссылка на описываемого персонажа
     */
    String charUrl;
    /**
     * номер класса персонажа
     */
    int classId;
    
    /**
     * Dialog id that onCreateDialog answers with the horizontal loading progress dialog.
     */
    static final int ID_PROGRESS_LOADING = 23456;
    
    /**
     * Assigned only when onCreateDialog builds the loading dialog.
     */
    private ProgressDialog progress = null;
    /**
     * Both arrays hold three entries, one per tree, and are replaced on each loadTrees;
     * getTreeView and getTitleView index them directly, so the index must be 0 to 2.
     */
    private FrameLayout[]treeView;
    private RelativeLayout[]titleView;
    /**
     * Either "1" or "2" once set, and null until the first setSelectedGroup.
     */
    String currentGroup;
    
    /**
     * Tracks started loaders so onDestroy can cancel them.
     */
    private ProcessManager processManager = new ProcessManager("TalentActivity");
    
    /**
     * Lookups by talent key, filled by ActionAddIcon for positive keys; saving a key again
     * overwrites its value.
     */
    private Map<Integer, Integer> keyToId = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> keyToTree = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> keyToTier = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> keyToCol = new HashMap<Integer, Integer>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.init(this);
        Wow.setContext(this);
         // Window features must be requested before setContentView, so this and the fullscreen
         // flag come first.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         if(WowPrefsActivity.getHideNotificationBar(this)) {
        	 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
         }
        this.setContentView(R.layout.talent_char_view);
        charUrl = this.getIntent().getStringExtra(EXTRA_URL);
        classId = this.getIntent().getIntExtra(EXTRA_CLASS, 0);
        // With no group selected yet, this call always starts the first load.
        setSelectedGroup("1");
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the running loader so it does not keep working after the activity has been destroyed.
    	processManager.cancelAll();
    }
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if(id == ID_PROGRESS_LOADING) {
	        progress = new ProgressDialog(this);
	        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progress.setMessage(WTr.getTranslationOf(this, "loading"));
	        progress.setMax(421);
	        // Cancelling the loading dialog closes the whole activity.
	        progress.setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
					finish();							
				}
	        });
	        dialog = progress;
        }
        else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
	}
	/**
	 * Fails until the loading dialog has been created, because progress is only assigned in
	 * onCreateDialog.
	 */
	public void progress(int value) {
		progress.setProgress(value);
	}
	
	public void setSelectedGroup(String group) {
		// Selecting the group already shown, or any value other than "1" or "2", does nothing;
		// otherwise the chosen panel is highlighted and all trees reload.
		if(!group.equals(currentGroup) && (group.equals("1") || group.equals("2"))) {
			currentGroup = group;
			boolean isGroup1 = group.equals("1");
			RelativeLayout g1 = (RelativeLayout)findViewById(R.id.talent_group1);
			RelativeLayout g2 = (RelativeLayout)findViewById(R.id.talent_group2);
			g1.setBackgroundResource(isGroup1 ? R.drawable.panel_background_light : R.drawable.panel_background);
			g2.setBackgroundResource(isGroup1 ? R.drawable.panel_background : R.drawable.panel_background_light);
			loadTrees();
		}
	}
	public void setGroupInformations(String group, String primName, Bitmap icon, String t1, String t2, String t3, boolean active) {
		// Any group other than "1" fills the second panel.
		int viewId = group.equals("1") ? R.id.talent_group1 : R.id.talent_group2;
		RelativeLayout groupL = (RelativeLayout)findViewById(viewId);
		// The three stats are joined with slashes, so "31", "20" and "0" show as "31/20/0".
		fillTreeTitle(groupL, primName, icon, t1 + "/" + t2 + "/" + t3);
		// a name of '-' marks an empty group: hide its active icon and disable selecting it
		ImageView activIcon = (ImageView)groupL.findViewById(R.id.group_active);
		boolean isEmpty = primName.equals("-");
		activIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		if (!isEmpty)
			groupL.setOnClickListener(this);
		else
			groupL.setClickable(false);
		// Only the selected group's values go onto the tree titles; this reads titleView, so
		// loadTrees must have run.
		if (group.equals(currentGroup)) {
			fillTreeTitleStat(titleView[0], t1);
			fillTreeTitleStat(titleView[1], t2);
			fillTreeTitleStat(titleView[2], t3);
		}
	}
	public final void fillTreeTitle(int tree, String title, Bitmap icon, String statValue) {
		RelativeLayout layout = getTitleView(tree);
		fillTreeTitle(layout, title, icon, statValue);
	}
	private void fillTreeTitle(RelativeLayout layout, String title, Bitmap icon, String statValue) {
		ImageView iconV = (ImageView)layout.findViewById(R.id.group_icon);
		TextView name = (TextView)layout.findViewById(R.id.group_name);
		TextView stat = (TextView)layout.findViewById(R.id.group_stat);
		iconV.setImageBitmap(icon);
		name.setText(title);
		stat.setText(statValue);
		// A title of "-" hides the whole panel, while a null title leaves it visible.
		layout.setVisibility("-".equals(title) ? View.GONE : View.VISIBLE);
	}
	private void fillTreeTitleStat(RelativeLayout layout, String statValue) {
		TextView stat = (TextView)layout.findViewById(R.id.group_stat);
		stat.setText(statValue);
	}
	public void onClick(View src) {
		// determine who pressed
		if(src.getId() == R.id.talent_group1 || src.getId() == R.id.talent_group2) {
			setSelectedGroup(src.getId() == R.id.talent_group1 ? "1" : "2");
		}
		else {
			// Other clicks come from talent wrap images whose tag holds the key; parse or lookup
			// failures are logged instead of ending the activity.
			try {
				if (src instanceof ImageView) {
					Object kObj = src.getTag();
					int key = Integer.parseInt(kObj.toString());
					Dialog dialog = createTalentDescriptionDialog(key);
					dialog.show();
				}
			}
			catch (Exception e) {
				CLog.e("onClick", e);
			}
		}
	}

	/**
	 * Fills the dialog from descriptions by key; the next-rank rows are hidden when getNextRank
	 * returns null.
	 */
	private Dialog createTalentDescriptionDialog(int key) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.talent_description_view);
		TextView name = (TextView) dialog.findViewById(R.id.tdesc_name);
		name.setText(this.descriptions.getTalentName(key));
		TextView rank = (TextView) dialog.findViewById(R.id.tdesc_rank);
		rank.setText(this.descriptions.getRank(key));
		TextView desc = (TextView) dialog.findViewById(R.id.tdesc_desc);
		desc.setText(this.descriptions.getDescription(key));
		TextView next_rank = (TextView) dialog.findViewById(R.id.tdesc_next_rank);
		TextView next_desc = (TextView) dialog.findViewById(R.id.tdesc_next_desc);
		String nextRank = this.descriptions.getNextRank(key);
		if(nextRank == null) {
			next_rank.setVisibility(View.GONE);
			next_desc.setVisibility(View.GONE);
		}
		else {
			next_rank.setText(nextRank);
			next_desc.setText(this.descriptions.getNextRankDescription(key));
		}

		return dialog;
	}
	
	public void saveViewIdForKey(int key, int viewId) {
		keyToId.put(key, viewId);
	}
	/**
	 * Returns -1 for an unsaved key: the map gives null, unboxing it throws, and the catch keeps
	 * the default.
	 */
	public int getViewIdFromKey(int key) {
		int ret = -1;
		try {
			ret = keyToId.get(key);
		}
		catch(Exception e) {
		}
		return ret;
	}
	public void saveTierForKey(int key, int tier) {
		keyToTier.put(key, tier);
	}
	/**
	 * Unlike getViewIdFromKey, this and the tree and column getters throw a NullPointerException
	 * for a key that was never saved, because the null result is unboxed.
	 */
	public int getTierFromKey(int key) {
		return keyToTier.get(key);
	}
	public void saveTreeForKey(int key, int tree) {
		keyToTree.put(key, tree);
	}
	public int getTreeFromKey(int key) {
		return keyToTree.get(key);
	}
	public void saveColumnForKey(int key, int tier) {
		keyToCol.put(key, tier);
	}
	public int getColumnFromKey(int key) {
		return keyToCol.get(key);
	}
	/**
	 * Each call starts from scratch with new tree and title arrays, a new descriptions object and
	 * a new loader.
	 */
	private void loadTrees() {
		LinearLayout[]trees = new LinearLayout[3];
		treeView = new FrameLayout[3];
		titleView = new RelativeLayout[3];
		for(int a = 0; a<3; a++) {
			// Each tree is inflated from talent_view without a parent, and its root, tree frame
			// and title panel are kept.
			trees[a] = (LinearLayout) View.inflate(this, R.layout.talent_view, null).findViewById(R.id.talent_tree_root);
			treeView[a] = (FrameLayout) (trees[a] ).findViewById(R.id.tree);
			titleView[a] = (RelativeLayout)(trees[a]).findViewById(R.id.talent_tree_title);
		}
		descriptions = new TalentTreeDescription(this);
		TalentLoadAsyncTask loader = new TalentLoadAsyncTask(this, charUrl, classId, currentGroup, descriptions);
		// Registered before execute so onDestroy can cancel it.
		processManager.addTask(loader);
		loader.execute(trees);
	}
	
	public void setUserRank(int key, String value) {
		// The value must be a decimal integer string such as "3", or parseInt throws.
		descriptions.setUserRank(key, Integer.parseInt(value));
	}
	public FrameLayout getTreeView(int tree) {
		return treeView[tree];
	}
	public RelativeLayout getTitleView(int tree) {
		return titleView[tree];
	}
}
