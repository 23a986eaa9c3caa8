/*
 * Static helpers that build Intents for the app's screens and start them from a given Context.
 * Each screen's parameters go into extras under keys that the receiving activity must read with
 * the same strings. Most methods start the activity at once; getCharacterActivityIntent only
 * returns the Intent for the caller to start.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syratec.android.wow.actbosslist.BossListActivity;
import com.syratec.android.wow.actcharacteristic.CharacteristicActivity;
import com.syratec.android.wow.actdonjonlist.DonjonListActivity;
import com.syratec.android.wow.actguild.GuildActivity;
import com.syratec.android.wow.actitem.ItemActivity;
import com.syratec.android.wow.actmap.MapActivity;
import com.syratec.android.wow.actnews.NewsActivity;
import com.syratec.android.wow.actoptions.RegionChooseActivity;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actsearch.SearchActivity;
import com.syratec.android.wow.billing.DonateActivity;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.android.wow.mails.MailActivity;
import com.syratec.android.wow.toon2.preload.PreloadActivity;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.net.URLEncoder;

public class Controller {

	/**
	 * replaceAll treats the pattern as a regular expression, so each '.' matches any character.
	 * For example, "/wow/fr/" becomes "/wow/en/" when the short language is "en", whatever two
	 * characters stood there.
	 */
	public static Intent getCharacterActivityIntent(Context context, String fullurl) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("ex:url", fullurl.replaceAll("/wow/../", "/wow/" + Wow.getShortLang() + "/"));
        return intent;
    }

    public static void startGuildActivity(Context context, SmallCharacter chr) {
        Intent intent = new Intent(context, GuildActivity.class);
        context.startActivity(intent);
    }

    public static void startOptionsChooseRegion(Context context)
    {
    	Intent intent= new Intent(context, RegionChooseActivity.class);
    	context.startActivity(intent);
    }

    public static void startDonate(Context context)
    {
    	Intent intent= new Intent(context, DonateActivity.class);
    	context.startActivity(intent);
    }

    public static void startPreferences(Context context)
    {
    	Intent intent= new Intent(context, WowPrefsActivity.class);
    	context.startActivity(intent);
    }

	/**
	 * GuildActivity reads the guild URL under the key "xtrfugu".
	 */
	public static void startGuildActivity(Context context, String fullGuildUrl) {
        Intent intent = new Intent(context, GuildActivity.class);
        intent.putExtra("xtrfugu",fullGuildUrl);
        context.startActivity(intent);
    }

	public static void startItemActivity(Context context, String fullItemUrl) {
        Intent intent = new Intent(context, ItemActivity.class);
        intent.putExtra("ex:url",fullItemUrl);
		context.startActivity(intent);		
	}

	/**
	 * Adds a description, the owning profile and an item level on top of the same "ex:url" key
	 * that the simpler overload uses.
	 */
	public static void startItemActivity(Context context, String fullItemUrl, String description, CharacterProfile owner, int ilvl) {
        Intent intent = new Intent(context, ItemActivity.class);
        intent.putExtra("ex:url",fullItemUrl);
        intent.putExtra("ex:desc", description);
        intent.putExtra("ex:own", owner);
        intent.putExtra("ex:ilvl", ilvl);
		context.startActivity(intent);		
	}

	public static void startDonjonListActivity(Context context) {
		Intent intent = new Intent(context, DonjonListActivity.class);
		context.startActivity(intent);		
	}

	public static void startMailActivity(Context context) {
		Intent i = new Intent(context, MailActivity.class);
		context.startActivity(i);		
	}

	/**
	 * BossListActivity reads the keys "nom", "icon" and "zone".
	 */
	public static void startDonjonActivity(Context context, String nom, String icon, int zoneId) {
		Intent intent= new Intent(context, BossListActivity.class);
		intent.putExtra("nom", nom);
		intent.putExtra("icon", icon);
		intent.putExtra("zone", zoneId);
		context.startActivity(intent);
	}

	public static void startSearchActivity(Context context, String searchString) {
		Intent intent= new Intent(context, SearchActivity.class);
		// An empty search string is turned into null so the search screen opens without an initial
		// query. A null string stays null.
		intent.putExtra("xtrinit",(searchString != null && searchString.equals("") ? null : searchString));
		context.startActivity(intent);				
	}

	public static void startNoCharErrorActivity(Context context) {
        Intent i = new Intent(context, NoCharErrorActivity.class);
        context.startActivity(i);
	}

	public static void startAchievementsActivity(Context context, String realm, String name) {
        // Builds a query such as "r=Two+Words&n=Name". The one-argument URLEncoder.encode uses the
        // platform default charset and encodes spaces as '+'.
        String charUrl = String.format("r=%s&n=%s", URLEncoder.encode(realm), URLEncoder.encode(name));
        Intent i = new Intent(context, AchievementRootActivity.class);
        i.putExtra("extrau",charUrl);
        i.putExtra("extrac", 0);
        context.startActivity(i);
	}

	/**
	 * The literal keys match ArenaActivity's EXTRA_ constants. The raw realm and name travel
	 * alongside the encoded query, which ArenaActivity uses as its URL.
	 */
	public static void startArenaActivity(Context context, String realm, String name) {
        Intent i = new Intent(context, ArenaActivity.class);
        i.putExtra("extra_char_name", name);
        i.putExtra("extra_char_realm", realm);
        String charUrl = String.format("r=%s&n=%s", URLEncoder.encode(realm), URLEncoder.encode(name));
        i.putExtra("extra_arena_url", charUrl);
        context.startActivity(i);
	}

	public static void startCharacteristicActivity(Context context, CharacterProfile prf) {
		Intent i= new Intent(context, CharacteristicActivity.class);
		i.putExtra("kfhg", prf);
		context.startActivity(i);
	}

	public static void startItemActivity(Context context, CharacterProfile prf) {
		// Uses the fully qualified name because a different ItemActivity is imported above.
		Intent i= new Intent(context, com.syratec.android.wow.actprofileitems.ItemActivity.class);
		i.putExtra("kfhg", prf);
		context.startActivity(i);		
	}

	public static void start3DToonPreload(Context context, CharacterProfile prf) {
		Intent i= new Intent(context, PreloadActivity.class);
		i.putExtra("extra_prf", prf);
		context.startActivity(i);		
	}

	public static void start3DToonActivity(Context context, Item item) {
		Intent i= new Intent(context, Toon3DViewActivity.class);
		i.putExtra("extra_item", item);
		context.startActivity(i);		
	}

	public static void start3DToonActivity(Context context, CharacterProfile prf, String npcId, int npcType) {
		Intent i= new Intent(context, Toon3DViewActivity.class);
		i.putExtra("extra_prf", prf);
		i.putExtra("extra_npcid", npcId);
		i.putExtra("extra_npctype", npcType);
		context.startActivity(i);		
	}
	
	/**
	 * Turns the numeric npc id into a String and stores a null profile under "extra_prf".
	 */
	public static void start3DToonActivity(Context context, int npcId, int npcType) {
		Controller.start3DToonActivity(context, null, Integer.toString(npcId), npcType);
	}
	
	public static void startNewsActivity(Context context, CharacterProfile prf) {
		Intent i= new Intent(context, NewsActivity.class);
		i.putExtra("kfhge", prf);
		context.startActivity(i);
	}

	/**
	 * MapActivity must read these values under the same one-character keys: "1" zone, "2" name,
	 * "u" url, "Q" quality, "6" text, "3" icon URL and "4" source.
	 */
	public static void startMapActivity(Context context, int zone, String url, String name, String iconUrl, String text, Item.Source source, int quality) {
		Intent i= new Intent(context, MapActivity.class);
		i.putExtra("1", zone);
		i.putExtra("2", name);
		i.putExtra("u", url);
		i.putExtra("Q", quality);
		i.putExtra("6", text);
		i.putExtra("3", iconUrl);
		i.putExtra("4", source);
		context.startActivity(i);
	}

	
	/**
	 * Does nothing for a null URL. Otherwise the system picks a viewer for the URI, and
	 * startActivity throws ActivityNotFoundException if none is installed.
	 */
	public static void gotoUrl(Context context, String url) {
	    if (url != null)
	    {
	        // open uri with browser
	        Uri uri= Uri.parse(url);
	        Intent intent= new Intent(Intent.ACTION_VIEW, uri);
	        context.startActivity(intent);
	    }
	}


}
