/*
 * Static hub shared by the app's screens and widgets. It holds build switches and URL templates,
 * keeps the chosen realm, language and region prefix in static fields backed by SharedPreferences,
 * and builds request URLs from them. Every helper that reads preferences goes through the static
 * context, so setContext, initActivity or getRegionPrefixString(Context) must run before the URL
 * builders, getLocale or getRealm. initActivity also creates the Handler that showSdcardError
 * posts to. Other helpers parse XML streams with SAX, store per-widget settings, fill option menus
 * with languages and fetch item icons through a chain of fallbacks.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.network.RequestParameter;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.wow.metier.CharacterProfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class Wow {

	/** A short label used to identify the related log messages */
	public static final String LOG_NAME = "WowWidget";

	public static final String MMO_PROXY_URL = "http://app.vendor.example/getMmoNews.do";

	public static final String SYRATEC_BASE_URL = "http://log.vendor.example";

	public static final String PAYPAL_EMAIL = "developer@mail.example";

	public static final String PAYPAL_APP_ID = "PAYPAL_APP_ID_PLACEHOLDER";

	public static final String DEV_EMAIL = "developer@mail.example";

	public static final String APP_ENGINE_URL = "http://app.vendor.example";

	public static final String OUT_OF_MEMORY_ERROR = "Out of memory error";

	public static final String LOAD_3D_ERROR = "An error occured while loading 3D View.";

	public static final boolean USE_COMPRESSION = true;

	public static final boolean USE_CACHE = true;

	public static final boolean MUST_USE_PROXY_FOR_PROFILE = true;

	public static final boolean MUST_USE_PROXY_FOR_ITEM = true;

	public static final boolean MUST_USE_PROXY_FOR_NEWS = true;

	public static final boolean MUST_USE_PROXY_FOR_UPGRADE_ITEM = true;

	public static final boolean MUST_USE_PROXY_FOR_PROFILE_SEARCH = true;

	public static final boolean MUST_USE_PROXY_FOR_GUILD = true;

	// DEBUG /////////////////////////////////////////////////////////////////////////
	public static final boolean ENABLE_TRACE = false;
	public static final boolean ENABLE_DEBUG = false;
	public static final boolean ENABLE_DEBUG_SHOW_CHAR_ATTRIBUTES = false;
	/////////////////////////////////////////////////////////////////////////
	
	// GeoSet debug affichage des noms de parties de geoset
	public static final boolean ENABLE_GEOSET_DEBUG = false;
	
	/** Disable 3D model head for Debugging issues */
	public static final boolean DISABLE_3D_HAIR = false;
	/** Disable 3D model animation for Debugging issues */
	public static final boolean DISABLE_3D_ANIM = false;
	/** Disable 3D model sub animations on legs and arms*/
	public static final boolean DISABLE_3D_SUB_ANIM = false;
	
	public static final boolean ENABLE_3D_PRELOAD = true;

	public static final boolean ENABLE_3D_FILE_DEBUG = false;

	/** Enable debug informations during Anim Process */
	public static final boolean ENABLE_ANIM_DEBUG = false;

	public static final boolean ENABLE_3DTRACE = false;

	/**
	 * This is a regular expression, not a plain prefix: the leading .* lets getIconBitmap's
	 * replaceFirst swap everything up to the icon file name for ICON_56_WOWHEAD_PREFIX.
	 */
	public final static String ICON_56_BATTLE_PREFIX = ".*battle.net/wow-assets/static/images/icons/56/";

	public final static String ICON_56_WOWHEAD_PREFIX = "http://wow.zamimg.com/images/wow/icons/large/";

	/**
	 * These templates are filled by String.format in argument order, and every compute method
	 * passes region_prefix as the first argument, so the host follows the stored region.
	 */
	private static final String ITEM_VIEW = "http://%s.battle.net/wow-assets/static/images/icons/56/%s.jpg";

	private static final String ALT_TALENT_TREE = "http://wow.vendor.example/talentTree/%s/%s&loc=%s.xml";

	private static final String TALENT_TREE = "http://%s.wowarmory.com/talent-tree.xml?cid=%s&loc=%s";

	private static final String TALENT_VALUES = "http://%s.wowarmory.com/character-talents.xml?%s&group=%s";

	private static final String ACHIEVEMENTS_CAT = "http://%s.wowarmory.com/character-achievements.xml?%s&c=%s";

	private static final String ALT_ACHIEVEMENTS_CAT = "http://wow.vendor.example/achievements/%s/%s.xml";

	private static final String ALT_REPUTATION = "http://wow.vendor.example/reputation/%s/%s.xml";

	private static final String REPUTATION = "http://%s.wowarmory.com/character-reputation.xml?%s";

	private final static String ALT_TALENT_VALUES = "http://wow.vendor.example/talentChar/%s/%s&group=%s.xml";

	public static final String ANDROID_ID_ONLY_USER = null;

	/**
	 * Names the SharedPreferences file that holds the realm and language; PREF_REALM and PREF_LANG
	 * are keys inside it.
	 */
	private static String PREF_KEY = "www.syratec.android.wow.prefs";

	/**
	 * This value is stored as the language when the user picks the system entry, and getLocale
	 * then resolves it through getSystemLocale on every call.
	 */
	public static final String SYSTEM_LANG = "sys_lang";

	private static String PREF_REALM = "www.syratec.android.wow.realm";

	private static String PREF_LANG = "www.syratec.android.wow.lang";

	public static final String ANALYTICS_URL = "http://ga.vendor.example/";

	static String FAQ_URL = "http://blog.vendor.example/wow-droid-armory-faq/";

	static String BLOG_URL = "http://blog.vendor.example/wow-droid-armory/";

	/**
	 * Names a separate SharedPreferences file for per-widget data, whose keys are one of the
	 * prefixes below followed by the widget id.
	 */
	private static final String PREFS_NAME = "com.syratec.android.wow.WidgetProvider";

	private static final String PREF_CHARID_PREFIX_KEY = "char_id_";

	private static final String PREF_STYLE_PREFIX_KEY = "widg_style_";

	/**
	 * Stays at this default until a region code of zero or more is read by
	 * loadRegionPreferenceIfNecessary or set by setRegion.
	 */
	protected static String region_prefix = "www";
	
	/**
	 * An empty string means the realm has not yet been read from preferences.
	 */
	private static String current_realm = "";
	
	/**
	 * Null means the language has not yet been read from preferences.
	 */
	private static String manual_lang = null;

	/**
	 * Holds the application context rather than an activity, so it can live in a static field; it
	 * is set by setContext, initActivity and getRegionPrefixString(Context).
	 */
	private static Context context = null;

	/**
	 * Created on the thread that calls initActivity; until then it stays null, and showSdcardError
	 * does nothing.
	 */
	private static Handler handler = null;
	
	public static String computeVersionCheckUrl() {
		// All query values come from CLog's static package and device fields.
		return String.format("%s/v.do?ai=%s&pn=%s&vc=%s&vn=%s", APP_ENGINE_URL, CLog.Android_ID, CLog.packageName,
				CLog.packageVersionCode, CLog.packageVersion);
	}
	
	public static final void setContext(Context applicationContext) {
		// The application context is taken even when an activity is passed, so the static field
		// never keeps an activity alive.
		Wow.context = applicationContext.getApplicationContext();
	}

	/**
	 * Init context handling
	 */
	public static final void initActivity(Activity act, boolean title) {
		// requestWindowFeature must run before the activity sets its content view, so this helper
		// has to be called early in onCreate.
		if (title) {
			act.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} else {
			act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (WowPrefsActivity.getHideNotificationBar(act)) {
			act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The context is set before the region load, because that load reads it.
		setContext(act);
		loadRegionPreferenceIfNecessary();

		OrientationControl.setOrientation(act);
		// A new Handler is created on each call, so it belongs to the thread of the latest
		// activity.
		handler = new Handler();
	}

	public static String computeItemUrl(String iconName) {
		// http://www.battle.net/wow-assets/static/images/icons/56/ability_combatroll.jpg
		loadRegionPreferenceIfNecessary();
		return String.format(ITEM_VIEW, region_prefix, iconName);
	}

	public static String translateOldUrl(String oldUrl) {
		String charUrl = "";
		String temp;
		// Turns a character path into query parameters. For an input ending in
		// /character/Some-Realm/Name/, temp is Some-Realm/Name/; the last character is dropped,
		// dashes become plus signs and the slash becomes &n=, giving r=Some+Realm&n=Name.
		int i = oldUrl.indexOf("/character/");
		temp = oldUrl.substring(i + "/character/".length());
		charUrl += "r=" + temp.substring(0, temp.length() - 1).replace("-", "+").replace("/", "&n=");

		return charUrl;
	}

	public static String computeTalentTreeUrl(int classCode) {
		loadRegionPreferenceIfNecessary();
		return String.format(TALENT_TREE, region_prefix, classCode, getLocale());
	}

	public static String computeTalentValuesUrl(String charUrl, String group) {
		loadRegionPreferenceIfNecessary();
		return String.format(TALENT_VALUES, region_prefix, charUrl, group);
	}

	public static String computeAltTalentTreeUrl(int classCode) {
		loadRegionPreferenceIfNecessary();
		return String.format(ALT_TALENT_TREE, region_prefix, classCode, getLocale());
	}

	public static String computeAchievementsUrl(String charUrl, int cat) {
		loadRegionPreferenceIfNecessary();
		return String.format(ACHIEVEMENTS_CAT, region_prefix, charUrl, cat);
	}

	public static String computeAltAchievementsUrl(String charUrl, int cat) {
		loadRegionPreferenceIfNecessary();
		// The alternate template has only two placeholders, so the category is appended to the
		// character query as &c=.
		return String.format(ALT_ACHIEVEMENTS_CAT, region_prefix, charUrl + "&c=" + cat);
	}

	public static String computeReputationUrl(String charUrl) {
		loadRegionPreferenceIfNecessary();
		return String.format(REPUTATION, region_prefix, charUrl);
	}

	public static String computeAltReputationUrl(String charUrl) {
		loadRegionPreferenceIfNecessary();
		return String.format(ALT_REPUTATION, region_prefix, charUrl);
	}

	public static String computeAltTalentValuesUrl(String charUrl, String group) {
		loadRegionPreferenceIfNecessary();
		return String.format(ALT_TALENT_VALUES, region_prefix, charUrl, group);
	}

	/**
	 * The context argument is not used; the realm is saved through the static context.
	 */
	public static void setRealm(Context c, String r) {
		current_realm = r;
		saveRealmPreference();
	}

	public static String getRealm() {
		loadRealmPreferenceIfNecessary();
		return current_realm;
	}

	/**
	 * Parses the stream with a non-validating SAX parser and returns true only when parsing
	 * completes. A SAXException whose message is exactly "error" ends parsing quietly with false,
	 * so a handler that throws it stops early without an error. Other SAX errors are rethrown, a
	 * parser setup failure becomes a bare SAXException, and an IOException is wrapped in
	 * NetworkException.
	 */
	public static boolean parseSaxDocument(InputStream is, HandlerBase handler) throws SAXException, NetworkException {
		boolean loaded = false;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser parser;

			parser = factory.newSAXParser();
			parser.parse(is, handler);

			// Parsing terminé :-)
			is.close();
			loaded = true;
		} catch (SAXException e) {
			if (!e.getMessage().equals("error")) {
				throw e;
			}
		} catch (ParserConfigurationException e) {
			throw new SAXException();
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			// This also runs after the close above on success; a failure on the second close is
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return loaded;
	}

	/**
	 * Mémorise le personnage affiché par un widget donné
	 * 
	 * @param context
	 *            : context
	 * @param appWidgetId
	 *            : id du widget
	 * @param charId
	 *            : id du personnage
	 */
	public static void setWidgetCharacter(Context context, long appWidgetId, long charId) {
		// The key is the prefix plus the widget id, for example char_id_42 for widget 42, and
		// commit writes it synchronously.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putLong(PREF_CHARID_PREFIX_KEY + appWidgetId, charId);
		prefs.commit();
	}

	/**
	 * @param context
	 *            : context
	 * @param appWidgetId
	 *            : id du widget
	 * @return : l'id du personnage, 0 par défaut
	 */
	public static long getWidgetCharacterId(Context context, long appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getLong(PREF_CHARID_PREFIX_KEY + appWidgetId, 0);
	}

	/**
	 * Mémorise le style d'un widget donné
	 * 
	 * @param context
	 *            : context
	 * @param appWidgetId
	 *            : id du widget
	 * @param currentStyle
	 *            : style du widget
	 */
	public static void setWidgetStyle(Context context, long appWidgetId, int currentStyle) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		// Same key scheme as the character id, for example widg_style_42 for widget 42.
		prefs.putInt(PREF_STYLE_PREFIX_KEY + appWidgetId, currentStyle);
		prefs.commit();
	}

	/**
	 * @param context
	 *            : context
	 * @param appWidgetId
	 *            : id du widget
	 * @return : le style du widget, 0 par défaut
	 */
	public static int getWidgetStyle(Context context, long appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(PREF_STYLE_PREFIX_KEY + appWidgetId, 0);
	}

	/**
	 * When nothing is stored, the default is the system locale code itself, not SYSTEM_LANG, so a
	 * first read fixes the language to the system locale of that moment.
	 */
	private static void loadLangPreferenceIfNecessary() {
		if (manual_lang == null) {
			SharedPreferences shP = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			manual_lang = shP.getString(PREF_LANG, getSystemLocale());
		}
	}

	private static void saveLangPreference() {
		SharedPreferences shP = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		shP.edit().putString(PREF_LANG, manual_lang).commit();
	}

	/**
	 * An empty stored value leaves the realm empty, so every later getRealm repeats the read.
	 * setRealm writes the loaded value straight back.
	 */
	private static void loadRealmPreferenceIfNecessary() {
		if (current_realm.equals("")) {
			SharedPreferences shP = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			current_realm = shP.getString(PREF_REALM, "");
			setRealm(context, current_realm);
		}
	}

	private static void saveRealmPreference() {
		SharedPreferences shP = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		shP.edit().putString(PREF_REALM, current_realm).commit();
	}

	/**
	 * Maps the system locale to an armory locale code (ex: fr_fr)
	 */
	public static String getSystemLocale() {
		// Any language not listed here, and English outside GB, gives en_us. For example, zh with
		// country TW gives zh_tw, zh elsewhere gives zh_cn, and es with MX gives es_mx.
		Locale def = Locale.getDefault();
		String language = def.getLanguage();
		return language.equals("de") ? "de_de" : //
				language.equals("fr") ? "fr_fr" : //
						language.equals("ru") ? "ru_ru" : //
								language.equals("ko") ? "ko_kr" : //
										language.equals("zh") ? (def.getCountry().equalsIgnoreCase("tw") ? "zh_tw" : "zh_cn") : //
												language.equals("es") ? (def.getCountry().equalsIgnoreCase("mx") ? "es_mx"
														: "es_es") : //
														language.equals("en")
																&& def.getCountry().equalsIgnoreCase("gb") ? "en_gb" : "en_us";
	}

	/**
	 * langs and locales are parallel resource arrays: the display name at index i belongs to the
	 * locale code at index i. An unmatched code yields the unknown_locale string formatted with
	 * that code.
	 */
	public static String getLocaleName(String locale) {
		String[] langs = context.getResources().getStringArray(R.array.langs);
		String[] locales = context.getResources().getStringArray(R.array.locales);
		for (int i = 0; i < langs.length; i++) {
			if (locales[i].equals(locale)) {
				return langs[i];
			}
		}
		return context.getString(R.string.unknown_locale, locale);
	}

	/**
	 * return accepted lang <br/>
	 * ex: fr,fr-fr;q=0.8,en_us;q=0.5,en
	 */
	public static String getAcceptLanguage() {
		// Underscores become dashes and the first two characters give the bare language; for
		// example, de_de gives de,de-de followed by the fixed English fallbacks.
		String locale = getLocale().replace("_", "-");
		String lang = locale.substring(0, 2);
		return new StringBuffer().append(lang).append(",").append(locale).append(";q=0.8,en_us;q=0.5,en").toString();
	}

	public static void setLang(String lang) {
		manual_lang = lang;
		saveLangPreference();
	}

	public static String getLocale() {
		loadLangPreferenceIfNecessary();
		return manual_lang.equals(SYSTEM_LANG) ? getSystemLocale() : manual_lang;
	}

	/**
	 * Takes the first two characters of the resolved locale code, so ko_kr gives ko, including
	 * when the system locale is in use.
	 */
	public static String getShortLang() {
		return getLocale().substring(0, 2);
	}

	public static void configureChangeLangMenu(Context context, Menu menu) {
		SubMenu langGroup = menu.findItem(R.id.menu_lang).getSubMenu();
		// The first submenu entry is the system-language item; its title is a format string whose
		// placeholder is filled with the system locale's display name.
		MenuItem systemLocale = langGroup.getItem(0);
		systemLocale.setTitle(String.format(systemLocale.getTitle().toString(), getLocaleName(Wow.getSystemLocale())));
		loadLangPreferenceIfNecessary();
		String currentLang = manual_lang;
		if (currentLang.equals(Wow.SYSTEM_LANG)) {
			systemLocale.setChecked(true);
		}
		String[] locales = context.getResources().getStringArray(R.array.locales);
		String[] langs = context.getResources().getStringArray(R.array.langs);

		for (int i = 0; i < locales.length; i++) {
			String locale = locales[i];
			String lang = langs[i];
			// Order i + 1 places each added language after the system entry.
			MenuItem item1 = langGroup.add(R.id.lang_group, Menu.NONE, i + 1, lang);
			item1.setCheckable(true);
			if (locale.equals(currentLang)) {
				item1.setChecked(true);
			}
		}
		// The group is exclusive, so checking one language unchecks the others in lang_group.
		langGroup.setGroupCheckable(R.id.lang_group, true, true);
	}

	public static void translateOptionMenu(Menu menu) {
		// Removes a colon together with any spaces before it, so a label like 'Choose language :'
		// becomes 'Choose language'.
		String changeLang = WTr.getTranslationOf(context, "labels.selectlanguagecolon").replaceAll(" *:", "");
		MenuItem language = menu.findItem(R.id.menu_lang);
		language.setTitle(changeLang);
		// The refresh item is optional, but the language and help items must be present in the
		// menu.
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null) {
			refresh.setTitle(WTr.getTranslationOf(context, "refreshpage"));
		}
		menu.findItem(R.id.menu_help).setTitle(WTr.getTranslationOf(context, "armory.login.help"));
	}

	public static void changePreferateMenuIcon(ImageView icon, CharacterProfile cp) {
		// Favorites for the current region are loaded into the shared manager before the lookup,
		// so the star reflects that region.
		FavoritesManager fm = FavoritesManager.getInstance();
		int region = Wow.getRegion();
		fm.loadRegion(context, region);
		boolean isFavorite = fm.getCurrentFavorites().isFavorite(cp, region);
		icon.setImageDrawable(getFavoriteStar(isFavorite));
	}

	private static Drawable getFavoriteStar(boolean isFavorite) {
		// Uses the platform's own star drawables through Resources.getSystem, not the app's
		// resources.
		return Resources.getSystem().getDrawable(
				isFavorite ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
	}

	public static Context getContext() {
		return context;
	}

	public static RequestParameter getConnexionParam() {
		return new RequestParameter();
	}

	public static void showHelpMessage(Context context) {
		Intent i = new Intent(context, HelpActivity.class);
		context.startActivity(i);
	}

	public static void gotoMainScreen(Context activity) {
		Intent i = new Intent(activity, MainMenuActivity.class);
		activity.startActivity(i);
	}

	public static boolean isCheckCode(String skey) {
		boolean ret = false;
		String key = null;
		try {
			// Builds a key from the package name and the lower-cased device id, takes characters 2
			// to 6 of its String.hashCode in hex, and compares them case-insensitively with the
			// trimmed input. Any exception, such as a null id or a hex string shorter than seven
			// characters, leaves the result false.
			key = "CHK" + CLog.packageName + CLog.Android_ID.toLowerCase();
			String md5 = Integer.toHexString(key.hashCode()).substring(2, 7);
			ret = md5.equalsIgnoreCase(skey.trim());
		} catch (Exception e) {
		}
		return ret;
	}

	public static void callGoogleAnalytics(Activity source) {
		// The layout must contain a WebView with id ga_webview, or nothing is loaded. The page
		// path is the activity's full class name plus .html, fetched without the cache each time.
		WebView gaView = (WebView) source.findViewById(R.id.ga_webview);
		if (gaView != null) {
			gaView.getSettings().setJavaScriptEnabled(true);
			gaView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			gaView.loadUrl(ANALYTICS_URL + source.getClass().getName() + ".html");
		}
	}

	private static void loadRegionPreferenceIfNecessary() {
		Context context = Wow.getContext();
		// The stored region is read on every call. A negative code, such as -1 for unset, keeps
		// the previous prefix.
		int region_code = WowPrefsActivity.getRegion(context);
		if (region_code >= 0) {
			region_prefix = getRegionPrefixString(context, region_code);
		}
	}

	public static void launchRegionChooserIfNecessary(Context context) {
		// -1 is the unset region code, and the chooser screen is started only in that case.
		if (WowPrefsActivity.getRegion(context) == -1) {
			Controller.startOptionsChooseRegion(context);
			WowPrefsActivity.getRegion(context);
		}
	}

	public static int getRegion() {
		return WowPrefsActivity.getRegion(getContext());
	}

	/**
	 * Renvoi le préfixe d'url correspondant à l'ID de la région
	 * 
	 * @param context
	 * @param regionCode
	 * @return
	 */
	public static String getRegionPrefixString(Context context, int regionCode) {
		// regionCode must be a valid index into regions_prefix; a negative or too-large code
		// throws here.
		return context.getResources().getStringArray(R.array.regions_prefix)[regionCode];
	}

	/**
	 * Renvoi le nom complet de la région courante, "-" si aucune
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegionFullname(Context context) {
		int rId = getRegion();
		return (rId < 0 ? "-" : context.getResources().getStringArray(R.array.regions)[rId]);
	}

	/**
	 * Renvoi le préfixe d'url correspondant à l'ID sauvegardé précédemment
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegionPrefixString(Context context) {
		// Replaces the static context with the given one as is, unlike setContext, which takes the
		// application context.
		Wow.context = context;
		loadRegionPreferenceIfNecessary();
		return region_prefix;
	}

	public static void setRegion(Context context, int code) {
		WowPrefsActivity.setRegion(context, code);
		// Updates the cached prefix at once, so the URL builders use the new region without
		// another read.
		region_prefix = getRegionPrefixString(context, code);
	}

	public static long getActivityId(Activity activity) {
		// The same activity class always gives the same id; the int hash is widened to long.
		long id = activity.getClass().getName().hashCode();
		return id;
	}

	public static void displayDecreaseTextureQualityDialog(final Context context, int quality) {
		String[] textures = context.getResources().getStringArray(R.array.texture_textes);
		// With quality 1, the dialog shows entries 0 and 1 and offers quality 2. Any other value
		// shows entries 1 and 2 and offers quality * 2, so 2 gives 4. texture_textes needs at
		// least three entries.
		String actuel = textures[(quality == 1) ? 0 : 1];
		String futur = textures[(quality == 1) ? 1 : 2];
		final int low = quality * 2;

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle("Change detail level ?");
		b.setMessage(String
				.format(
						"This model could not be loaded. This may be due to a texture detail level set too high.\n"
								+ "Do you want to change it from '%s' to '%s' ?",
						actuel, futur));
		b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Only the Yes button changes the stored quality; No just closes the dialog.
				WowPrefsActivity.setTextureQuality(context, low);
			}
		});
		b.setNegativeButton(android.R.string.no, null);
		b.show();
	}

	public static Bitmap getIconBitmap(Context context, String iconUrl) {
		// Tries sources in order: the given URL, then the same icon at the alternate host via the
		// ICON_56_BATTLE_PREFIX pattern, then the bundled inv_unknown drawable.
		Bitmap icon = Network.getImage(context, iconUrl);
		if (icon == null) {
			icon = Network.getImage(context,
					iconUrl.replaceFirst(Wow.ICON_56_BATTLE_PREFIX, Wow.ICON_56_WOWHEAD_PREFIX));
			if (icon == null) {
				icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.inv_unknown)).getBitmap();
			}
		}
		return icon;
	}

	/**
	 * Time in milliseconds of the last SD card toast; the starting value of zero lets the first
	 * error show.
	 */
	private static long lastSdcardTime = 0;

	public static void showSdcardError(final Context context) {
		final long now = System.currentTimeMillis();
		// Shows at most one toast per five minutes (300000 ms). The time is recorded inside the
		// posted runnable, when the toast is actually shown.
		if ((now - lastSdcardTime) > (5 * 60 * 1000) && handler != null) {
			handler.post(new Runnable() {
				
				public void run() {
					Toast.makeText(context,
							"Error accessing SDCard directory.\nFavorites and cache will be disabled.",
							Toast.LENGTH_LONG).show();
					lastSdcardTime = now;
				}
			});
		}
	}

}
