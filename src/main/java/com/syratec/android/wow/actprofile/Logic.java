package com.syratec.android.wow.actprofile;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.favorites.Favorites;
import com.syratec.android.wow.favorites.FavoritesManager;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.AbstractCharacterProfileLeecher;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.leech.CharacterProfileProxy;
import com.syratec.wow.leech.ItemDescriptionDirect;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.Item;

import java.util.Calendar;

/**
 * Loads a character profile for ProfileActivity, from the cache first and then from the network,
 * and pushes each result into ProfileModel.
 */
public class Logic extends AbstractLogic<ProfileActivity> {
    /* duree de validite de la reponse dans le cache : 6h */
    public static final int CACHE_EXPIRATION = 6 * 3600;

    private ProfileModel model;
    private String fullUrl;
    /**
     * Set from activity callbacks and read by the loading threads.
     */
    private volatile boolean destroyed = false;
    private volatile boolean pause = false;

    public Logic(ProfileActivity view) {
        super(view);
        onCreate(view);
    }

    public String getFullUrl() {
        return fullUrl;
    }

    private void onCreate(ProfileActivity view) {
        model = new ProfileModel();
        model.addObserver(view);

        // A missing "ex:url" extra means the screen was opened from a widget.
        fullUrl = view.getIntent().getStringExtra("ex:url");
        // activation par le widget
        if (fullUrl == null) {
            // The widget id defaults to 0 when the extra is missing.
            int widgetId = view.getIntent().getIntExtra("appWidgetId", 0);
            long key = Wow.getWidgetCharacterId(view, widgetId);
            // recupere la region du perso
            int region = Favorites.getRegion(key);
            // positionne la region
            Wow.setRegion(view, region);
            // recupere la liste de favoris pour cette region
            FavoritesManager fm = FavoritesManager.getInstance();
            // The region must be set and its favorites loaded before getCurrentFavorites(), which
            // returns the favorites of the current region.
            fm.loadRegion(view, region);
            Favorites currentFavorite = fm.getCurrentFavorites();
            // recup perso dans favoris
            Favorites.Profile favoriteProfile = currentFavorite.getProfile(key);
            fullUrl = favoriteProfile.getBaseUrl() + favoriteProfile.getUrl();
        }

        // The handler is bound and registered before startLoading(), so it receives the first
        // profile the model gets.
        EventHandler handler = new EventHandler(this);
        handler.bind(view);
        model.addObserver(handler);
        startLoading();
    }

    public void onDestroy() {
        this.destroyed = true;
    }

    public void onPause() {
        pause = true;
    }

    public void onResume() {
        pause = false;
    }

    /**
     * Blocks the calling loader thread while paused, polling with CUtil.delay(2).
     */
    private void checkPause() {
        while (pause && !destroyed) {            
            CUtil.delay(2);
        }
    }

    public ProfileModel getModel() {
        return model;
    }

    /**
     * Demarrage du chargement
     */
    public void startLoading() {
        // Declenche le processus de chargement 
        doBackground(new Runnable() {
            @Override
            public void run() {
                doLoadProfile();
            }
        });
    }

    /**
     * premier passage : charger le profil depuis le cache si possible afin
     * d'etre reactif. 2e passage : charger le profil depuis le reseau ; ce 2e
     * passage ne se fait que si le 1er passage a charge depuis le cache et que
     * celui-ci est perime
     */
    private void doLoadProfile() {
        ICache cache = getCache();
        try {
            // doit charger depuis le cache si possible
            cache.setUseCacheFirst(true);
            // lance le thread de chargement
            startLoadingThread();
            // load() starts portrait and item threads that keep running after it returns. The
            // commit and endLoadingThread() below do not wait for them.
            load(cache, true);
            // charge sans erreur : commit
            cache.commit();
            setUpdateDate(cache.getUpdateDate());
            // termine le chargement
            endLoadingThread();
            // 2e passage eventuel
            if (cache.hasUsedCache() && cache.isOutdated()) {
                // attendre un peu pour etre encore reactif
                CUtil.delay(1);
                // charger la version du perso a jour
				checkPause();
                // A fresh cache instance with cache-first turned off makes the second pass go to
                // the network.
                cache = cache.newInstance();
                cache.setUseCacheFirst(false);
                // A failure in the second pass only rolls back. The profile already shown from the
                // cache stays, and no error is shown.
                try {
                    load(cache, false);
                    // charge sans erreur : commit
                    cache.commit();
                    setUpdateDate(cache.getUpdateDate());
                } catch (Exception e) {
                    // si ca plante ou si pb reseau on annule c'est tout
                    cache.rollback();
                }
            }
        } catch (LeechService.NetworkException e) {
            // Only network errors pass the exception to showError. Parse and other errors pass
            // null.
            cache.rollback();
            endLoadingThread();
            CLog.e(e);
            model.showError(e);
        } catch (LeechService.ParseException e) {
            cache.rollback();
            endLoadingThread();
            CLog.e(e);
            model.showError(null);
        } catch (Exception e) {
            cache.rollback();
            endLoadingThread();
            CLog.e(e);
            model.showError(null);
        }
    }

    private void setUpdateDate(Calendar calendar) {
        getModel().setUpdateDate(calendar);
    }

    /**
     * chargement des infos associees au perso
     * @param firstPass si true, charge aussi le portrait et les icones de metiers et de talents
     * @throws LeechService.NetworkException
     * @throws LeechService.ParseException
     */
    private void load(ICache cache, boolean firstPass) throws LeechService.NetworkException,
            LeechService.ParseException {
        // chargement direct ou via le proxy ?
        AbstractCharacterProfileLeecher loader;
        // The proxy test runs on every load() call, so each pass and each refresh can pick a
        // different loader.
        if (TestNetwork.mustUseProxy(getView(),true)) {
            loader = new CharacterProfileProxy(cache, fullUrl, true);
        } else {
            loader = new CharacterProfileDirect(cache, fullUrl);
        }
        // If call() throws, the model keeps its previous profile and no icon threads are started.
        final CharacterProfile perso = loader.call();
        // si le chargement ne plante pas, ajouter le perso au modele
        model.setProfile(perso);
		checkPause();
        // charger le portrait
        if (firstPass) {
            // Each step runs only if the activity was not destroyed during the previous one. After
            // a destroy, the remaining steps and their endLoadingThread() calls are skipped.
            doBackground(new Runnable() {
                @Override
                public void run() {
                    // charger le portrait
                    startLoadingThread();
                    loadPortrait(perso);
                    // suivant
                    if (!destroyed) {
                        endLoadingThread();
                        
                        // charger les 2 icones de metiers
                        startLoadingThread();
                        loadMetierIcons(perso);
                        // suivant
                        if (!destroyed) {
                            endLoadingThread();
                            
                            // charger les 2 icones de talents
                            startLoadingThread();
                            loadTalentIcons(perso);
                            // termine le chargement 
                            if (!destroyed) {
                                endLoadingThread();
                            }
                        }
                    }
                }
            });
        }
        
        // charger les icones et descriptions des items, reparties sur 6 threads
        for (int i = 0; i < 6; i++) {
            final int index = i;
            doBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A worker fetches descriptions only after all of its icons, and skips
                        // them if the activity was destroyed.
                        loadItemIcons(perso, index, 6);
                        if (!destroyed) {
                            loadItemDescription(perso, index, 6);
                        }
                    } catch (Exception e) {
                        // Worker errors are only logged. They never reach doLoadProfile's error
                        // handling.
                        CLog.e(e);
                    }
                }
            });
        }
    }

    @Override
    protected AbstractWaitingDialog createLoadingDialog(Context context) {
        return new WaitingDialog(context);
    }

    /**
     * Every call creates its own Cache, so each item description commits or rolls back
     * independently.
     */
    private ICache getCache() {
        return new Cache(getView(), CACHE_EXPIRATION);
    }

    private void loadItemIcons(CharacterProfile perso, int base, int step) {
        // Slots that hold no item return null and are skipped.
        for (int i = 0; i < 19; i++) {
            // charger uniquement les items attribues a ce thread
            if (i % step == base) {
                Item item = perso.getItem(i);
                if (item != null) {
                    String itemIconUrl = perso.makeStaticUrl(item.getIconUrl());
                    Bitmap image = Wow.getIconBitmap(getView(), itemIconUrl);
                    model.setItemIcon(item, image);
                }
            }
        }
    }
    
    /**
     * Chargement de la descriptions des items du personnage
     * @param perso caracteristiques du personnage
     * @param base index du thread
     * @param step nombre de threads
     */
    private void loadItemDescription(CharacterProfile perso, int base, int step) {
        for (int i = 0; i < 19; i++) {
            // charger uniquement les items attribues a ce thread
            if (i % step == base) {
                CharacterProfile.ItemOnProfile item = perso.getItem(i);
                if (item != null) {
                    // A failed description rolls back only this item's cache. The other items go
                    // on.
                    ICache cache = getCache();
                    try {
                        ItemDescriptionDirect itemDescriptionLeecher = new ItemDescriptionDirect(cache,
                                perso.getBaseUrl(), item.getUrl(),item.getDataItem());
                        String description = itemDescriptionLeecher.call();
                        item.setHtmlDescription(description);
                        cache.commit();
                    } catch (Exception e) {
                        cache.rollback();
                        CLog.e(e);
                    }
                }
            }
        }
    }


    private void loadTalentIcons(CharacterProfile perso) {
        if (perso.getPrimaryTalent() != null) {
            loadTalentIcon(perso, perso.getPrimaryTalent());
        }
        if (perso.getSecondaryTalent() != null) {
            loadTalentIcon(perso, perso.getSecondaryTalent());
        }
    }

    private void loadTalentIcon(CharacterProfile perso, CharacterProfile.Talent talent) {
        String talentIconUrl = perso.makeStaticUrl(talent.getIconUrl());
        Bitmap image = Network.getImage(getView(), talentIconUrl);
        model.setTalentIcon(talent, image);
    }

    private void loadMetierIcons(CharacterProfile perso) {
        // The first two main professions. A missing one gives a null bitmap to the model.
        CharacterProfile.Metier metier1 = perso.getMetierPrincipal(0);
        CharacterProfile.Metier metier2 = perso.getMetierPrincipal(1);
        Bitmap bmp1 = null;
        Bitmap bmp2 = null;
        if (metier1 != null) {
            bmp1 = Network.getImage(getView(), metier1.getIconUrl());
        }
        if (metier2 != null) {
            bmp2 = Network.getImage(getView(), metier2.getIconUrl());
        }
        model.setMetierIcon(bmp1, bmp2);
    }

    private void loadPortrait(CharacterProfile perso) {
        // Polls with CUtil.delay(1) until the base URL is set, so the portrait URLs below are
        // built only after that.
        while (perso.getBaseUrl() == null) {
            CUtil.delay(1);
        }
        Bitmap portrait = Network.getImage(getView(), perso.makeUrl(perso.getPortraitUrl()));
        if (portrait != null) {
            model.setPortrait(portrait, perso.makeUrl(perso.getImageUrl()));
        } else {
            // Falls back to the alternate portrait. Both paths pass getImageUrl() as the second
            // argument.
            portrait = Network.getImage(getView(), perso.makeUrl(perso.getAltPortraitUrl()));
            if (portrait != null) {
                model.setPortrait(portrait, perso.makeUrl(perso.getImageUrl()));
            } else {
                CLog.e("Chargement du portrait impossible", perso.toString());
            }
        }
    }

    /**
     * Forces a reload that bypasses cached entries and runs a full first pass. Errors are only
     * logged and not shown through the model.
     */
    public void refresh() {
        doBackground(new Runnable() {
            @Override
            public void run() {
                ICache cache = getCache();
                try {
                    cache.setForceReload(true);
                    startLoadingThread();
                    load(cache, true);
                    cache.commit();
                    Calendar updateDate = cache.getUpdateDate();
                    CLog.i("refresh : update=", updateDate.toString());
                    setUpdateDate(updateDate);
                    endLoadingThread();
                } catch (Exception e) {
                    cache.rollback();
                    endLoadingThread();
                    CLog.e(e);
                }
            }
        });
    }
}
