package com.syratec.android.common.mvc;

import android.content.Context;
import android.content.Intent;

/**
 * Controleur MVC lie a sa vue : travaux en tache de fond et dialogue d'attente.
 */
public abstract class AbstractLogic<V extends ViewActivity> {

	private V view;

	/** Nombre de chargements en cours ; le dialogue est affiché tant qu'il est positif. */
	private volatile int loadingCount = 0;

	/** Ne sert que dans le thread graphique. */
	private AbstractWaitingDialog loadingDialog;

	public AbstractLogic(V view) {
		this.view = view;
	}

	public V getView() {
		return view;
	}

	/** Lance le runnable dans un nouveau thread. */
	protected void doBackground(Runnable runnable) {
		new Thread(runnable).start();
	}

	/** Debut d'un chargement ; les appels s'imbriquent. */
	protected synchronized void startLoadingThread() {
		loadingCount++;
		if (loadingCount == 1) {
			refreshLoadingDialog();
		}
	}

	/** Fin d'un chargement ; le dialogue part quand le dernier se termine. */
	protected synchronized void endLoadingThread() {
		loadingCount--;
		if (loadingCount == 0) {
			refreshLoadingDialog();
		}
	}

	/**
	 * Le compteur est relu dans le thread graphique, un debut suivi aussitot d'une fin n'affiche
	 * donc rien.
	 */
	private void refreshLoadingDialog() {
		view.post(new Runnable() {
			public void run() {
				if (loadingCount > 0) {
					if (loadingDialog == null) {
						// peut etre null : pas de dialogue
						loadingDialog = createLoadingDialog(view);
						if (loadingDialog != null) {
							loadingDialog.show();
						}
					}
				} else if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	/** Le dialogue d'attente de cet ecran, ou null pour aucun. */
	protected abstract AbstractWaitingDialog createLoadingDialog(Context context);

	public void startActivity(Intent intent) {
		view.startActivity(intent);
	}
}
