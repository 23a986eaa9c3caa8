/*
 * Routes the menu and button events of the full character screen back to FullCharViewActivity,
 * which does the real work. Option-menu items go through onOptionsItemSelected and button taps
 * through onClick, while the four section buttons open a dialog built by onCreateSubMenu.
 * linkMainButtons wires the five top-level buttons in the activity's own layout, and
 * onCreateSubMenu wires the buttons inside an inflated section layout. Both go through
 * manageButton, which makes the activity the click listener, so every tap ends up in onClick.
 * Failures while handling a menu item or building a dialog are logged and swallowed rather than
 * thrown.
 */
package com.syratec.android.wow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.syratec.android.common.network.CLog;

/**
 * Manage the menus of the full character view
 */
public class FullCharSubMenu {
      
	/**
	 * Handle select events on shared menu
	 */
	public static void onOptionsItemSelected(FullCharViewActivity from,
			MenuItem item) {			
		// Any exception from the activity calls is logged by the catch below, and the selection
		// still returns normally.
		try {			
		if (item.getItemId()==R.id.menu_help) {
			Wow.showHelpMessage(from);	
		}		
		else if (item.getItemId()==R.id.menu_goto_search) {
			Wow.gotoMainScreen(from);
		}
		else if (item.getItemId()==R.id.menu_refresh) {
			from.loadCharacter(true);			
		} 
		else if (item.getItemId()==R.id.menu_options) {
			from.showOptionDialog();			
		}		
		else if (item.getItemId()!=R.id.menu_lang) {
			// ask to change language
			from.changeLang(item);							
		}
		} catch (Exception e) {
			CLog.e(e);			
		}
	}
	
	public static void onClick(FullCharViewActivity from, View view) {
		int id = view.getId();
		// The open submenu is closed before dispatch, so a tap inside a submenu both dismisses it
		// and runs the chosen action; a section button then opens a new one.
		from.closeSubMenu();
		// These four ids are the section buttons wired by linkMainButtons; the id is passed on and
		// becomes the switch key in onCreateSubMenu.
		if (id==R.id.menu_stats || id==R.id.menu_progress || id==R.id.menu_infos || id==R.id.menu_team) {
			// submenu buttons
			from.openSubMenu(id);
		}
		else if (id==R.id.menu_3dview) {
			from.toggleToonView();		
		}
		else if (id==R.id.menu_arene) {
			from.showArena();					
		}
		else if (id==R.id.icon_favorite) {
			from.markPreferate();
		}
		else if (id==R.id.menu_talent) {
			from.onTalentClick();			
		}
		else if (id==R.id.menu_characteristics) {
			from.showGallery(true);
		}
		else if (id==R.id.menu_metier) {
			from.showMetiers();
		} 
		else if (id==R.id.menu_achievement) {
			from.showAchievements();
		}
		else if (id==R.id.menu_reputation) {
			from.showReputations();
		}
		else if (id==R.id.menu_guild) {
			from.showGuild();			
		}
		else if (id==R.id.menu_news) {
			from.showNews();			
		}
		else if (id==R.id.menu_score) {
			from.showScore();			
		}
		else if (id==R.id.menu_link) {
			from.showLinks();			
		}
		else {
			// Any id not matched above is treated as an equipment slot, so a view registered with
			// this listener but absent from the chain lands here too.
			from.onEquipementItemClick(view);
		}
	}

	/**
	 * Create submenu dialog
	 */
	public static Dialog onCreateSubMenu(FullCharViewActivity from, int id) {		
		// Stays null if inflating or building fails, so after the exception is logged the caller
		// receives null.
		Dialog dialog = null;
		try {
		// The infos layout is the default, so an id outside the four cases still yields a dialog
		// with that layout.
		int menulayout = R.layout.activity_char_menu_infos;
		LayoutInflater inflater = from.getLayoutInflater();
		switch (id) {
		
		
		case R.id.menu_stats:					
			menulayout = R.layout.activity_char_menu_stats;
			break;
		case R.id.menu_progress:					
			menulayout = R.layout.activity_char_menu_progress;
			break;
		case R.id.menu_team:					
			menulayout = R.layout.activity_char_menu_team;
			break;
		case R.id.menu_infos:					
			menulayout = R.layout.activity_char_menu_infos;
			break;
		}				
		
		// Inflated without a parent because the view is handed to the dialog builder, which
		// attaches it.
		View layout = inflater.inflate(menulayout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(from);
		
		builder.setView(layout);
		dialog = builder.create();		
		// bind buttons
		manageButton(from, layout, R.id.menu_talent,null);
		manageButton(from, layout, R.id.menu_reputation,null);
		manageButton(from, layout, R.id.menu_characteristics,null);
		// These two buttons take their label from the translation table at bind time; the others
		// keep their layout text.
		manageButton(from, layout, R.id.menu_metier, "AlgorithmeSpecialProfessions");					
		manageButton(from, layout, R.id.menu_achievement, "armory.tabs.achievements");					
		manageButton(from, layout, R.id.menu_arene,null);
		manageButton(from, layout, R.id.menu_guild,null);
		manageButton(from, layout, R.id.menu_news,null);
		manageButton(from, layout, R.id.menu_score,null);
		manageButton(from, layout, R.id.menu_link,null);
		
		// over ride according to state (guild not enabled)
		if (id==R.id.menu_team) {
			// Only the team section disables the guild button, and it is greyed out when the
			// character has no guild.
			layout.findViewById(R.id.menu_guild).setEnabled(from.hasGuild());
		}
		
		
		} catch (Exception e) {
			CLog.e(e);
		}			
		return dialog;		
	}
	
	/**
	 * With a null view the button is looked up in the activity's content view (the main buttons);
	 * otherwise it is looked up in the given inflated layout. An id that is not found gives null
	 * and is skipped; a found button gets the activity as its click listener.
	 */
	private static  void manageButton(FullCharViewActivity from, View view, int id,String translation_id) {
		Button sub = (Button)(view!=null?
							view.findViewById(id):
								from.findViewById(id));
		
		if (sub!=null) {
			sub.setOnClickListener(from);			
			if (translation_id != null) {				
				sub.setText(WTr.getTranslationOf(view.getContext(), translation_id));
			}
		}
		
	}
	
	/**
	 * Link main button to this class for clicks
	 */
	public static void linkMainButtons(FullCharViewActivity from) {
		// The view argument is null, so these buttons are looked up in the activity's own layout.
		manageButton(from, null, R.id.menu_3dview,null);
		manageButton(from, null, R.id.menu_stats,null);
		manageButton(from, null, R.id.menu_progress,null);
		manageButton(from, null, R.id.menu_team,null);	
		manageButton(from, null, R.id.menu_infos,null);		
	}
}
