/*
 * Drives the map screen for one target. The constructor copies the intent extras into a MapModel
 * watched by the activity, then a background task runs these steps in order: it fetches the
 * target's map positions through a cache, picks a map image (one per phase when phases exist,
 * otherwise one for a single map id), overlays the coordinates, loads the header icon and, for
 * NPC-like sources, exposes a 3D model id. The fields zone, mapId, mapCoords and displayedPhase
 * are shared between these steps, so each later step reads what an earlier one set.
 */
package com.syratec.android.wow.actmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.wow.leech.MapPositionDirect;
import com.syratec.wow.metier.Item;
import com.syratec.wow.metier.MapPosition;

import java.util.List;

/**
 * Controller pour l'affichage de la map.
 */
public class Logic extends AbstractLogic<MapActivity> {

	/**
	 * Cache lifetime in seconds, the same unit as the six-hour item cache: 6 × 30 × 24 × 3600 =
	 * 15,552,000, about 180 days.
	 */
	public static final int CACHE_EXPIRATION = 6 * 30 * 24 * 3600;

	private MapModel model;

	/**
	 * Zone id from the intent. It is used in phase image URLs and as the fallback map id.
	 */
	private int zone;

	/**
	 * Map id chosen by doLoadMapPosition or by the no-phase branch; doLoadImage and getCoords read
	 * it.
	 */
	private int mapId;

	private Item.Source source;

	private String icon;

	private String targetUrl;

	private MapPosition mapCoords;

	/**
	 * Phase whose image was shown. It keeps its last value, 0 at start, when no phase image loads.
	 */
	private int displayedPhase;

	

	/**
	 * Constructeur associé
	 * @param view l'activité
	 */
	public Logic(MapActivity view) {
		super(view);
		model = new MapModel();
		model.addObserver(view);
		zone = view.getIntent().getIntExtra(MapActivity.EXTRA_ZONE_ID, 0);
		String target = view.getIntent().getStringExtra(MapActivity.EXTRA_NAME);
		source = (Item.Source) view.getIntent().getSerializableExtra(MapActivity.EXTRA_TARGET);
		icon = view.getIntent().getStringExtra(MapActivity.EXTRA_ICON);
		String detail = view.getIntent().getStringExtra(MapActivity.EXTRA_DETAIL);
		// Quality defaults to 2 when the extra is absent; MapActivity uses it as an index into the
		// item colour table.
		int quality = view.getIntent().getIntExtra(MapActivity.EXTRA_QUALITY, 2);
		// A missing source gives an empty target line in the header.
		model.setHeaderInfos(target, source == null ? "" : source.getName(), detail, quality);

		targetUrl = view.getIntent().getStringExtra(MapActivity.EXTRA_URL);

		// Loading starts from the constructor, so the model and its observer must be set up before
		// this call.
		this.startLoading();
	}

	/** {@inheritDoc} */
	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context) {
		return new WaitingDialog(context);
	}

	private ICache getCache() {
		return new Cache(getView(), CACHE_EXPIRATION);
	}

	/**
	 * @return le modèle
	 */
	public MapModel getModel() {
		return model;
	}


	/**
	 * lance le chargement
	 */
	public void startLoading() {
		doBackground(new Runnable() {
			/** {@inheritDoc} */
			@Override
			public void run() {
				try {
					// The first call opens an outer loading count that is closed only after the
					// icon step; each step below also takes its own start/end pair.
					startLoadingThread();
					startLoadingThread();
					List<Integer> phases = doLoadMapPosition();
					endLoadingThread();


					// With phases, the first phase that has a loadable image wins, and the
					// coordinates for that phase are overlaid. Without phases, the zone id is used
					// unless the positions carry a positive real map id.
					if (phases != null) {
						startLoadingThread();
						doLoadImageFromPhase(phases);
						endLoadingThread();

						startLoadingThread();
						// Set after the map so that the overlay is layered on top of the loaded
						// image.
						model.setCoordinates(getCoords(displayedPhase));
						endLoadingThread();
					} else {
						startLoadingThread();
						mapId = zone;
						if (mapCoords.getRealMapId() > 0) {
							mapId = mapCoords.getRealMapId();
						}
						doLoadImage();
						endLoadingThread();
					}

					startLoadingThread();
					doLoadIcon(icon);
					endLoadingThread();

					endLoadingThread();

					// Only sources with no source at all, or of type NPC or BOSS, may offer the 3D
					// view.
					if (source == null || source.getType().equalsIgnoreCase("NPC") || source.getType().equalsIgnoreCase("BOSS"))
						doLoadNpcDisplayId();

				} catch (Exception e) {
					CLog.e(e);
					// A failure ends the screen rather than leaving an empty map.
					getView().finish();
				}

			}

		});
	}

	/**
	 * @param string l'url de l'icône
	 */
	private void doLoadIcon(String string) {
		Bitmap icon = Network.getImage(getView(), string, null);
		model.setIcon(icon);
	}


	private void doLoadNpcDisplayId() {
		// A non-positive display id means there is no model, so the 3D button stays hidden.
		if (mapCoords.getDisplayId() > 0)
			model.setDisplayId(mapCoords.getDisplayId(), mapCoords.getModelType());
	}

	/**
	 * Chargement de la position de l'objet a placer sur la carte.
	 * @return la liste des phases, ou null
	 */
	private List<Integer> doLoadMapPosition() {
		List<Integer> listPhase = null;
		ICache cache = getCache();
		MapPositionDirect mpl = new MapPositionDirect(cache, targetUrl);
		try {
			mapCoords = mpl.call();
			// The cache write is committed only after a successful fetch. Any exception rolls it
			// back and makes the method return null.
			cache.commit();

			if (mapCoords == null) {
				//Aucune coordonnee dans la page, rien a afficher!!
				getView().finish();
			} else {
				// On recupere le 'vrai' mapId
				List<Integer> list = mapCoords.createMapIdList();
				if (list != null) {
					// Only the first map id in the list is used, and the phase list is built for
					// that map alone.
					mapId = list.get(0);
					listPhase = mapCoords.createPhaseList(mapId);
				}
			}

		} catch (Exception e) {
			cache.rollback();
			CLog.e("Erreur sur ", targetUrl);
			CLog.e(e);
		}
		return listPhase;
	}


	private List<MapPosition.Point> getCoords(int phase) {
		return mapCoords.getCoords(mapId, phase);
	}



	private void doLoadImageFromPhase(List<Integer> phaseList) {

		for (Integer p: phaseList) {

			final int phase = p.intValue();
			
			String url1 = "http://static.wowhead.com/images/wow/maps/%%s/normal/%s-%s.jpg";
			// The doubled %%s survives this first format as %s and leaves a slot for the locale;
			// zone 12 and phase 3 give ".../maps/%s/normal/12-3.jpg".
			url1 = String.format(url1, zone, phase);
			
			Bitmap bitmap = getLocalizedMap(url1);
			// Phases are tried in list order, and the first image found stops the loop; if none
			// loads, the plain map image for mapId is tried instead.
			if (bitmap != null) {
				displayedPhase = phase;
				model.setMap(bitmap);
				return;
			}
		}

		doLoadImage();
	}

	/**
	 * Charge la map dans la locale courante, ou à défaut en anglais.
	 * @param url1 le format de l'url, avec la locale à remplir
	 * @return la map, ou null
	 */
	private Bitmap getLocalizedMap(String url1) {
		Bitmap bitmap;
		// Underscores are removed, so a locale such as fr_FR becomes frFR in the URL.
		String locale = Wow.getLocale().replaceAll("_", "");

		Context context = getView();
		String url = String.format(url1, locale);
		String url1_en = String.format(url1, "enus");
		// Cached copies are preferred, localized first and then English, to avoid a network fetch.
		// When neither is cached, the localized image is downloaded, and English is tried only if
		// that download returns null.
		if (CacheManager.isAvailable(context, url))
			bitmap = Network.getImage(context, url, null);
		else if (CacheManager.isAvailable(context, url1_en))
			bitmap = Network.getImage(context, url1_en, null);
		else {
			bitmap = Network.getImage(context, url, null);
			if (bitmap == null)
				bitmap = Network.getImage(context, url1_en, null);
		}
		return bitmap;
	}

	/**
	 * Charge la map dans l'image.
	 */
	private void doLoadImage() {
		String locale = Wow.getLocale().replaceAll("_", "");
		String url1 = "http://static.wowhead.com/images/wow/maps/%%s/normal/%s.jpg";
		url1 = String.format(url1, mapId);
		Bitmap bitmap = getLocalizedMap(url1);

		if (bitmap != null) {
			model.setMap(bitmap);
		} else {
			CLog.e("Erreur loading map : locale=%s zone=%s mapId=%s url2=%s", locale + "|" + zone + "|" + mapId + "|" + url1);
			// Without an image there is nothing to show, so the screen is closed.
			getView().finish();
		}
	}

	/**
	 * @return la zone
	 */
	public int getZone() {
		return zone;
	}

}
