/*
 * Builds the main Model for a character or an NPC. preloadChar and preloadNpc record the target.
 * init makes a fresh Model bound to the activity and queues load on the shared ThreadPool, so both
 * methods return before loading is done. For a character, load fills the model through ModelLoader
 * from race/gender, equipped items and a fetched appearance. For an NPC, it uses the NPC type and
 * id. Each constructor becomes the instance that getInstance returns and overwrites the static
 * activity.
 */
package com.syratec.android.wow.toon2.preload;

import android.app.Activity;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.toon2.Model;
import com.syratec.android.wow.toon2.ModelLoader;
import com.syratec.wow.leech.WowHeadProfileDirect;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.WowHeadProfile;

public class ToonPreloader {
    static final long serialVersionUID = 138924L;
    private static ToonPreloader instance;

    private static Activity context = null;
    String modelFile = null;
    private CharacterProfile profile;
    private String npcId;
    private int npcType;

    boolean mustBeCleared = false;
    Model model;

    public ToonPreloader(Activity activity) {
        context = activity;
        instance = this;
    }

    public static final ToonPreloader getInstance() {
        return instance;
    }

    public void preloadChar(CharacterProfile profile) {
        this.profile = profile;
        init();
    }

    public void preloadNpc(String npcId, int npcType) {
        this.profile = null;
        this.npcId = npcId;
        this.npcType = npcType;
        init();
    }

    private void init() {
        model = new Model();
        model.setMain(true);
        model.setContext(context);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                } catch (Exception e) {
                    CLog.e(e);
                }
            }
        };
        ThreadPool.getInstance().add(r);
    }

    public boolean getModelSupportAnimation() {
        return model != null && model.hasAnimation();
    }

    public void load() {
        try {
            mustBeCleared = false;

            // preloadNpc clears the profile, so an NPC requested on the same instance is loaded
            // instead of the earlier character.
            if (profile != null) {
                String itemIdsBySlot = profile.getItemIdsAsString();
                // Characters go through the same loader with the fixed type 16 and the race/gender
                // key. Items are added after the body, then the appearance.
                ModelLoader.loadModel(model, 16, profile.getRaceGender());
                model.addStuff(itemIdsBySlot);
                loadSkinDetails();
            } else {
                ModelLoader.loadModel(model, npcType, npcId);
            }
        } catch (OutOfMemoryError e) {
            // Neither error reaches the thread pool: both are logged and swallowed here.
            CLog.e("ToonRenderer::load : OutOfMemoryError", new RuntimeException(e));
        } catch (Exception e) {
            if (model != null) {
                CLog.e(e);
            }
        }
    }

    /**
     * The appearance comes from a profile fetch. A null result rolls the cache back and applies
     * all-zero appearance values. An exception also rolls back but leaves the appearance
     * untouched.
     */
    private void loadSkinDetails() {
        Cache cache = new Cache(context, 100000);
        WowHeadProfileDirect whpleech = new WowHeadProfileDirect(cache, "fr", profile);
        try {
            WowHeadProfile p = whpleech.call();
            if (p == null) {
                cache.rollback();
                model.setAppearance(0, 0, 0, 0, 0, 0);
            } else {
                cache.commit();
                model.setAppearance(p.getHairStyle(), p.getHairColor(), p.getFaceType(), p.getSkinColor(), p.getFeatures(),
                        p.getNomodel());
            }
        } catch (Exception e) {
            CLog.e(e);
            cache.rollback();
        }
    }

    public boolean isLoaded() {
        // Returns false before any preload has created a model.
        return model != null ? model.mLoaded : false;
    }
}
