package com.syratec.android.common.mvc;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * Gestionnaire d'evenements dont les traitements tournent hors du thread graphique, dans un thread
 * qui a un Looper (les Toast y fonctionnent). Les clics passent un par un, dans l'ordre.
 */
public abstract class ThreadedHandler implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

	/** Thread commun a tous les gestionnaires. */
	private static Handler worker;

	public ThreadedHandler() {
	}

	private static synchronized Handler getWorker() {
		if (worker == null) {
			HandlerThread thread = new HandlerThread("ThreadedHandler");
			thread.start();
			worker = new Handler(thread.getLooper());
		}
		return worker;
	}

	public void onClick(final View view) {
		getWorker().post(new Runnable() {
			public void run() {
				doClick(view);
			}
		});
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		getWorker().post(new Runnable() {
			public void run() {
				doItemClick(parent, view, position, id);
			}
		});
	}

	public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition, final int childPosition, final long id) {
		final Object child = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		getWorker().post(new Runnable() {
			public void run() {
				doChildClick(parent, view, groupPosition, childPosition, id, child);
			}
		});
		return true;
	}

	protected abstract void doClick(View view);

	protected abstract void doItemClick(AdapterView<?> parent, View view, int position, long id);

	/** Rien par defaut. */
	protected void doChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id, Object child) {
	}
}
