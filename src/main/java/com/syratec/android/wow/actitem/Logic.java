package com.syratec.android.wow.actitem;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.ItemDirect;
import com.syratec.wow.leech.ItemProxy;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

public class Logic extends AbstractLogic<ItemActivity> {


	/**
	 * Expiry passed to Cache, in seconds: 6 * 3600 = 21600, which is six hours.
	 */
	public static final int CACHE_EXPIRATION = 6 * 3600; // 6h
	private ItemModel model;
	private String fullUrl;
	/**
	 * This flag is written by onPause/onResume and read by checkPause on the background loading
	 * thread, which is why it is volatile.
	 */
	private volatile boolean pause = false;
	private volatile boolean destroyed = false;
	/**
	 * Constructeur associé 
	 * @param view l'activité
	 */
	public Logic(ItemActivity view) {
		super(view);
		// Loading starts from the constructor, so the activity must already carry its intent
		// extras when Logic is built.
		onCreate(view);
	}

	

	/** {@inheritDoc} */
	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context) {
		return new WaitingDialog(context);
	}

	/**
	 * @return le fullUrl
	 */
	public String getFullUrl() {
		return fullUrl;
	}

	/**
	 * Traitement pour l'événement onCreate
	 * @param itemActivity l'activité
	 */
	private void onCreate(final ItemActivity itemActivity) {
		model = new ItemModel();
		// Observers are registered before startLoading so that no model update from the background
		// task is missed.
		this.model.addObserver(itemActivity);
		this.fullUrl = itemActivity.getIntent().getStringExtra("ex:url");
		this.model.setDescription(itemActivity.getIntent().getStringExtra("ex:desc"));
		this.model.setProfile((CharacterProfile) itemActivity.getIntent().getSerializableExtra("ex:own"));
		// This is 0 when the extra is absent; load only overrides the item level when the value is
		// positive.
		this.model.setIlvl(itemActivity.getIntent().getIntExtra("ex:ilvl", 0));
		EventHandler eventHandler = new EventHandler(this);
		eventHandler.bind(itemActivity);
		this.model.addObserver(eventHandler);
		this.startLoading();
	}


	public CharacterProfile getProfile() {
		return model.getProfile();
	}


	/**
	 * Traitement pour l'événement destroy.
	 */
	public void onDestroy() {
		destroyed = true;
	}
	
	/**
	 * Traitement pour l'événement pause.
	 */
	public void onPause() {
		pause = true;
	}


	/**
	 * Traitement pour l'événement resume.
	 */
	public void onResume() {
		pause = false;
	}


	/**
	 * Si c'est en pause, on attend la reprise
	 */
	void checkPause() {
		// Polls until onResume clears the flag. It blocks the calling thread, so it must not run
		// on the UI thread, where onResume would then never get to run.
		while (pause && !destroyed) {
			CUtil.delay(2);
		}
	}


	public ItemModel getModel() {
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
				// Each startLoadingThread is paired with an endLoadingThread, even after an
				// exception, which is only logged.
				try {
					startLoadingThread();
					doLoadItem();
				} catch (Exception e) {
					CLog.e(e);
				} finally {
					endLoadingThread();
				}
			}
		});
	}


	/**
	 * Chargement de l'item lui même
	 */
	private void doLoadItem() {
		try {
			ICache cache = getCache();
			cache.setUseCacheFirst(true); // On prend le cache si pas à jour
			load(cache, true);
		} catch (LeechService.NetworkException ne) {
			CLog.e(ne);
			// Only network failures pass the exception to showError; parse and other failures pass
			// null.
			model.showError(ne);
		} catch (LeechService.ParseException pe) {
			CLog.e(pe);
			model.showError(null);
		} catch (Exception e) {
			CLog.e(e);
			model.showError(null);
		}
	}

	/**
	 * charge l'item
	 * @param cache le cache
	 * @param firstPass true s'il s'agit du premier pass
	 * @throws LeechService.NetworkException erreur reseau
	 * @throws LeechService.ParseException erreur de parsing
	 */
	private void load(final ICache cache, boolean firstPass) throws LeechService.NetworkException,
			LeechService.ParseException {

		boolean useProxy = TestNetwork.mustUseProxy(getView(), true); // test connectivité
		
		// Créé le leecher qui va scanner le site et récupère l'item
		final Item item = (useProxy ? new ItemProxy(cache, fullUrl, true) : new ItemDirect(cache, fullUrl)).call();
		
		// A description or item level passed in the intent takes precedence over what was fetched.
		if (this.model.getDescription() != null)
			item.setHtmlDescription(model.getDescription());

		if (this.model.getIlvl() > 0)
			item.setiLevel(model.getIlvl());

		// The item is published before the icon is fetched, so the text shows without waiting for
		// the image.
		model.setItem(item);
		// Waits while the activity is paused before scheduling the icon load.
		checkPause();

		doBackground(new Runnable() {
			/** {@inheritDoc} */
			@Override
			public void run() {
				try {
					startLoadingThread();
					loadImage(item);
				} catch (Exception e) {
					CLog.e(e);
				} finally {
					endLoadingThread();
				}
			}
		});
	}

	private ICache getCache() {
		return new Cache(getView(), CACHE_EXPIRATION);
	}

	/**
	 * Charge l'image si possible
	 * @param item l'item
	 */
	private void loadImage(Item item) {
		// getIconUrl is appended to a fixed host, so it must be a path on that host.
		String url = "http://eu.battle.net" + item.getIconUrl();
		Bitmap bitmap = Wow.getIconBitmap(getView(), url);
		model.setImage(bitmap);
	}

}
