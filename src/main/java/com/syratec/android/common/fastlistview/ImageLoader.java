package com.syratec.android.common.fastlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.syratec.android.common.network.Network;

/**
 * Affiche une image distante : l'image d'attente d'abord, puis l'image chargee en tache de fond.
 */
public class ImageLoader {

	private Context context;
	private int placeholder;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int placeholder) {
		this.context = context;
		this.placeholder = placeholder;
	}

	/**
	 * Le tag de la vue garde la derniere url demandee : une vue recyclee entre temps ne recoit pas
	 * l'ancienne image. En cas d'echec l'image d'attente reste.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		imageView.setImageResource(placeholder);
		imageView.setTag(url);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = Network.getImage(context, url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}
}
