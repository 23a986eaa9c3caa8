/*
 * Drives one preload run. The constructor resets the shared PreloadingState, registers the
 * activity as an observer, reads the intent and calls load. In the background, load resets the
 * texture set, marks loading, starts the character or NPC load and stores the model. doneLoading
 * then finishes the activity, gives the model to the renderer and opens the 3D view.
 */
package com.syratec.android.wow.toon2.preload;

import android.content.Context;
import android.content.Intent;

import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.toon2.render.ToonRenderer;
import com.syratec.wow.metier.CharacterProfile;

public class Logic extends AbstractLogic<PreloadActivity> {
	protected ToonPreloader preloader;
	private PreloadingState model;
	private CharacterProfile profile;
	private String npc;
	private int npcType;
	private boolean done = false;
	
	public Logic(PreloadActivity context) {
		super(context);
		model = PreloadingState.getInstance();
		model.reset(true);
		model.addObserver(context);
		readIntent(context.getIntent());
		load();
	}

	public void load() {
		doBackground(new Runnable() {
			@Override
            public void run() {
				TexturePreloader.initTexturesAccounter();
				startLoadingThread();
				PreloadingState.getInstance().setLoading(true);
				ToonPreloader preloader = new ToonPreloader(getView());
				if (profile != null) {
					preloader.preloadChar(profile);
				} else {
					preloader.preloadNpc(npc, npcType);
				}
				// The Model object is stored now, while ToonPreloader is still filling it on its
				// thread pool.
				PreloadingState.getInstance().setModel(preloader.model);
				endLoadingThread();
			}
		});
		
	}
	
	private void readIntent(Intent intent) {
		profile = (CharacterProfile) intent.getSerializableExtra("extra_prf");
		npc = intent.getStringExtra("extra_npcid");
		npcType = intent.getIntExtra("extra_npctype", 8);
	}

	@Override
	protected AbstractWaitingDialog createLoadingDialog(Context context) {
		return null;
	}

	public void doneLoading() {
		// The done flag makes later calls a no-op, so the 3D view opens only once per Logic.
		if(!done) {
			done = true;
			getView().finish();
			ToonRenderer.setModel(model.getModel());
			Controller.start3DToonActivity(getView(), profile, npc, npcType);
		}
	}
}
