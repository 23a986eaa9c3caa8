package com.syratec.android.common.mvc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * Vue MVC : observe les modeles et met a jour l'ecran dans le thread graphique.
 * onCreate ne pose aucun contenu, les sous-classes le font apres requestWindowFeature.
 */
public abstract class ViewActivity extends Activity implements Observer {

	/** Handler du thread graphique (l'activite est construite dans ce thread). */
	protected Handler guiHandler = new Handler();

	/**
	 * Les modeles notifient depuis n'importe quel thread : updateGui est toujours posté, meme
	 * depuis le thread graphique, donc il passe apres le code en cours.
	 */
	public void update(final Observable observable, final Object data) {
		guiHandler.post(new Runnable() {
			public void run() {
				updateGui(observable, data);
			}
		});
	}

	/** Mise a jour de l'ecran, dans le thread graphique. */
	protected abstract void updateGui(Observable observable, Object data);

	/** Execute le runnable dans le thread graphique. */
	public void post(Runnable runnable) {
		guiHandler.post(runnable);
	}

	protected void setTextView(int id, String label) {
		setTextView(id, label, "");
	}

	protected void setTextView(int id, String label, String ifNull) {
		if (label == null) {
			label = ifNull;
		}
		((TextView) findViewById(id)).setText(label);
	}

	/** Une image nulle laisse la vue telle quelle. */
	protected void setImageView(int id, Bitmap value) {
		if (value != null) {
			((ImageView) findViewById(id)).setImageBitmap(value);
		}
	}

	protected void setImageView(int id, int res) {
		((ImageView) findViewById(id)).setImageResource(res);
	}

	protected void setVisible(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
