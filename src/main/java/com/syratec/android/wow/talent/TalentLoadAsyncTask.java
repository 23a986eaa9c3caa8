/*
 * Loads a character's talent data off the UI thread and then lays out the talent tree screen. The
 * description object passed to the constructor is the same one doInBackground returns. The
 * background work fetches the tree and the character's values through CacheHelper, and other code
 * pushes TalentAsyncAction objects through post, which onProgressUpdate then runs on the UI thread
 * against the activity. onPreExecute opens the loading dialog and onPostExecute closes it after
 * drawing each requirement arrow from the description and attaching the layouts to the gallery.
 * Arrow geometry comes from integer resources combined with the tier and column the activity
 * derives from each talent key.
 */
package com.syratec.android.wow.talent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.BitmapUtils;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.net.CacheHelper;

import java.util.List;

    public class TalentLoadAsyncTask extends AsyncTask<LinearLayout, TalentAsyncAction, TalentTreeDescription> {
    	TalentActivity context;
    	int classId;
    	String charUrl;
    	private String group;
    	TalentTreeDescription descriptions;
		/**
		 * Set from the execute arguments in doInBackground and read in onPostExecute to build the
		 * gallery adapter; it stays null until the task has run.
		 */
		LinearLayout[] views;
		/**
		 * Charge un arbre de talents.
		 * @param context Activité courante
		 * @param charUrl L'URL d'un personnage
		 * @param classId l'ID de la classe
		 * @param group sélectionne le jeu de talent
		 */
		TalentLoadAsyncTask(TalentActivity context, String charUrl, int classId, String group, TalentTreeDescription preLoad) {
			super();
			this.context=context;
			this.charUrl=charUrl;
			this.group=group;
			this.classId=classId;
			this.descriptions=preLoad;
		}
		public String getIconName(int viewId) {
			return descriptions.getIconName(viewId);
		}

		public void putIconName(int viewId, String iconName) {
			descriptions.putIconName(viewId, iconName);
		}
		@Override
		protected TalentTreeDescription doInBackground(LinearLayout... inputLayout) {
			
			// Kept so that onPostExecute, which receives only the description, can still hand the
			// same layouts to the gallery.
			views = inputLayout;
			try {
				// ouverture fichier dans le cache éventuellement 
				if (inputLayout[0].getTag()==null) {
					String url = Wow.computeTalentTreeUrl(classId);
					String urlAlt = Wow.computeAltTalentTreeUrl(classId);
				    CacheHelper.getStream(context, url, urlAlt, true, 24L);

				}
				// récupération réelle du fichier
				String url2 = Wow.computeTalentValuesUrl(charUrl,group);
				String urlAlt2 = Wow.computeAltTalentValuesUrl(charUrl,group);
				CLog.i(url2);
			    CacheHelper.getStream(context, url2, urlAlt2, true, 24L);
			} catch (Exception e) {
				// on passe si c'est une exception d'interruption
				if (!ProcessManager.isInterrupted(e))
					CLog.e(e);
			}
			// Returned even after an exception, so onPostExecute still lays out whatever the
			// description holds.
			return descriptions;
		}
		/**
		 * Counts progress updates over the whole life of this task and is passed to the activity
		 * as the progress value; it is never reset.
		 */
		private int tempCount = 0;
		/**
		 * Actions posted once ProcessManager reports an interruption are dropped instead of being
		 * queued for the UI thread.
		 */
		public void post(TalentAsyncAction action) {
			if (!ProcessManager.interrupted())
				publishProgress(action);
		}
		
		@Override
		protected void onPreExecute() {
			context.showDialog(TalentActivity.ID_PROGRESS_LOADING);
		}
		@Override
		protected void onProgressUpdate(TalentAsyncAction... values) {
			try {
				TalentAsyncAction action = values[0];
				// Counted before the action runs, so an action that throws still advances the
				// progress value.
				tempCount++;
				context.progress(tempCount);
				action.execute(context);
			} catch (Exception e) {
				CLog.e(e);
			}
		}
		@Override
		protected void onPostExecute(TalentTreeDescription result) {
			drawArrows();
			Gallery g = (Gallery) context.findViewById(R.id.talent_gallery);
			g.setAdapter(new TalentTreeAdapter(views));
			g.setSelection(1);
			// Closes the dialog opened in onPreExecute; if drawing the arrows or setting the
			// adapter throws, this line is not reached.
			context.dismissDialog(TalentActivity.ID_PROGRESS_LOADING);
		}
		private void drawArrows() {
			List<Point> arrows = descriptions.getArrows();
			for (Point point : arrows) {
				drawArrow(point.x,point.y);
			}
		}
		/**
		 * Positions the arrow through its left and top padding, which shift the image by offsetX
		 * and offsetY inside the added view.
		 */
		private final void addArrow(int tree, ImageView arrow, int offsetX, int offsetY, int w, int h) {
			arrow.setPadding(offsetX , offsetY ,0, 0);
			// taille : les dimensions incluent le padding
			context.getTreeView(tree).addView(arrow, offsetX + w , offsetY + h);
		}
		/**
		 * Crops a bar of the given width from the horizontal arrow drawable, starting 7 pixels in
		 * from its left edge and keeping its full height; on picks the coloured or grey drawable.
		 */
		private Bitmap makeChevron(int largeur, boolean on) {
			int id = on ? R.drawable.talent_horiz_arrow : R.drawable.talent_horiz_arrow_grey;
			Bitmap fleche = BitmapUtils.getBitmapFromResource(context, id);
			Bitmap cropBitmap = BitmapUtils.cropBitmap(fleche, 7, 0, largeur, fleche.getHeight(), Bitmap.Config.ARGB_4444);
			return cropBitmap;
		}
		private final void drawArrow(final int keyFrom, final int keyTo) {
			final Resources res = context.getResources();
		    final int xo = res.getInteger(R.integer.talent_offset_x);
		    final int yo = res.getInteger(R.integer.talent_offset_y);
		    final int xg = res.getInteger(R.integer.talent_gap_x);
		    final int yg = res.getInteger(R.integer.talent_gap_y);
		    final int xvo = res.getInteger(R.integer.talent_off_vert_arrow_x);
		    final int yvo = res.getInteger(R.integer.talent_off_vert_arrow_y);
		    final int yho = res.getInteger(R.integer.talent_off_horz_arrow_y);
		    final int ahw = res.getInteger(R.integer.talent_arrow_head_width);
		    final int cxdo = res.getInteger(R.integer.talent_chevron_xo_droite);
		    final int ch = res.getInteger(R.integer.talent_chevron_h);
		    
		    // -- offsets de base en fonction des tier column et offset de la Bitmap fleche
		    final int tierFrom = context.getTierFromKey(keyFrom);
		    final int tierTo = context.getTierFromKey(keyTo);
		    final int colFrom = context.getColumnFromKey(keyFrom);
		    final int colTo = context.getColumnFromKey(keyTo);
		    final int tree = context.getTreeFromKey(keyTo); 
			final ImageView arrow = new ImageView(context) ; 
			arrow.setScaleType(ImageView.ScaleType.FIT_XY);
		    // The arrow is coloured when the user has at least one rank in the target talent, and
		    // grey otherwise.
		    final boolean on = descriptions.getUserRank(keyTo)>0; 
		    // dimensions de base
		    final int hArrow = (tierTo-tierFrom) * yg - yvo ; 
		    final int distH = colTo-colFrom;
		    int h = hArrow;
		    if (h>0) {
			    // fleche vers le bas
			    // cas droit simple
			    if (distH == 0) {
			    	final Bitmap droit = makeVerticalArrow(context,h,on);
					arrow.setImageBitmap(droit);
					int aw = droit.getWidth();
					addArrow(tree, arrow, colFrom * xg + xo + xvo, tierFrom * yg + yo + yvo, aw, h);
			    }
			    // a droite
			    if (distH>0) {
			    	Bitmap droite; 
			    	// The diagonal bitmap spans the column distance and is raised by yho, so the
			    	// chevron runs along its top and the vertical arrow hangs below it from y =
			    	// ch.
			    	final int larg = distH *xg ;
			    	final int haut = hArrow +  yho; 
					droite = Bitmap.createBitmap(larg , 
								haut , Bitmap.Config.ARGB_4444);
					// le chevron
					Bitmap barreH = makeChevron(larg-cxdo, on);
					BitmapUtils.copyOn(droite, barreH, 0,0);
					// la barre verticale
					Bitmap targetY = makeVerticalArrow(context,haut - ch, on);
					int aw = targetY.getWidth();
					// Right-aligns the vertical arrow to the chevron's end, so it covers x =
					// larg-cxdo-aw+1 through larg-cxdo.
					BitmapUtils.copyOn (droite, targetY, larg - cxdo - aw + 1 , ch);
					arrow.setImageBitmap(droite);
					addArrow(tree, arrow, colFrom * xg + xo + yvo , tierFrom * yg + yo + yvo - yho, larg, haut);
			    }
			    if (distH<0) {
			    	Bitmap gauche;
			    	final int larg = -distH *xg ;
			    	final int haut = hArrow +  yho;
					gauche = Bitmap.createBitmap(larg , 
												haut , Bitmap.Config.ARGB_4444);
					// Mirrors the right-hand case: the chevron leaves xvo + ahw pixels free on the
					// left and the vertical arrow sits at x = cxdo. The bitmap is anchored at the
					// target column because it extends to the left of the source.
					Bitmap barreH = makeChevron(larg - (xvo + ahw), on);
							// copie de barre H
					BitmapUtils.copyOn (gauche, barreH, xvo + ahw,0);
					// dessin de barre V
					Bitmap targetY = makeVerticalArrow(context,haut - ch, on);
					BitmapUtils.copyOn (gauche, targetY, cxdo, ch);
					arrow.setImageBitmap(gauche);
					addArrow(tree, arrow, xo + colTo * xg , tierFrom * yg + yo + yvo - yho, larg, haut);
			    }
		    } else {
			    // fleches horizontales
		    	if (distH > 0) {
		    		// Same-tier length is the column distance minus yvo; for example, two columns
		    		// apart with xg 60 and yvo 10 gives 110 pixels.
		    		final int larg = distH * xg - yvo;
		    		final Bitmap droite = makeRightArrow(context,larg,on);
					arrow.setImageBitmap(droite);
					addArrow(tree, arrow, colFrom * xg + xo + yvo , tierFrom * yg + yo + yvo - yho, larg, droite.getHeight());
		    	} else {
		    		final int larg = -distH*xg - yvo;
		    		final Bitmap gauche = makeLeftArrow(context,larg,on);
					arrow.setImageBitmap(gauche);
					addArrow(tree, arrow, colTo * xg + xo + yvo , tierFrom * yg + yo + yvo - yho, larg, gauche.getHeight());
		    	}
		    }
		    
		    
		}
		/**
		 * Keeps the leftmost larg pixel columns of the horizontal arrow drawable, at full height.
		 */
		public final static Bitmap makeLeftArrow (Context c, int larg, boolean on) { 
			final Bitmap tempLeft =
			BitmapUtils.getBitmapFromResource(c, on ? R.drawable.talent_horiz_arrow : R.drawable.talent_horiz_arrow_grey);
			final int ah = tempLeft.getHeight(); 
			return BitmapUtils.cropBitmap(tempLeft, 0, 0, larg, ah, Bitmap.Config.ARGB_4444);
		}
		/**
		 * Keeps the rightmost larg columns, starting at x = width - larg.
		 */
		public final static Bitmap makeRightArrow (Context c, int larg, boolean on) { 
			final Bitmap tempRight =
			BitmapUtils.getBitmapFromResource(c, on ? R.drawable.talent_horiz_arrow : R.drawable.talent_horiz_arrow_grey);
			final int aw = tempRight.getWidth();
			final int ah = tempRight.getHeight();
			return BitmapUtils.cropBitmap(tempRight, aw - larg, 0, larg, ah, Bitmap.Config.ARGB_4444);
		}
		/**
		 * Keeps the bottom haut rows of the vertical arrow drawable, so a shorter request trims
		 * from the top.
		 */
		public final static Bitmap makeVerticalArrow (Context c, int haut, boolean on) { 
			final Bitmap tempTop =
				BitmapUtils.getBitmapFromResource(c,on ? R.drawable.talent_arrow : R.drawable.talent_arrow_grey);
			return BitmapUtils.cropBitmap(tempTop, 0, tempTop.getHeight() - haut , tempTop.getWidth(), haut, Bitmap.Config.ARGB_4444);
		}
	}
