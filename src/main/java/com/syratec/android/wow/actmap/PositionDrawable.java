package com.syratec.android.wow.actmap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.syratec.wow.metier.MapPosition;

import java.util.List;

/**
 * Dessine le point de l'item sur la carte.<br>
 * Suivant la zone à couvrir par l'item, on trace soit une cible soit des points.
 */
public class PositionDrawable extends Drawable {
	/**
	 * Target circle radius in pixels. CIRCLE_RADIUS is instead a threshold compared with
	 * coordinate differences, not a drawing size.
	 */
	private static final int CIRCLE_RADIUS2 = 20;
	private static final int CIRCLE_RADIUS = 15;
	private List<MapPosition.Point> points;
	private Paint paint;
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	private float cX;
	private float cY;
	private boolean circle;

	/**
	 * Constructeur
	 * @param points les points à dessiner
	 */
	public PositionDrawable(List<MapPosition.Point> points) {
		this.points = points;
		computeMinMax();
		// circle chooses between a single target and one dot per point in draw.
		circle = (maxX - minX + (maxY - minY)) < CIRCLE_RADIUS;
	}
	/**
	 * Calcule les écarts max en X et en Y
	 */
	private void computeMinMax() {
		minX = 99999;
		minY = 99999;
		maxX = -9999;
		maxY = -9999;

		cX = 0;
		cY = 0;

		for (MapPosition.Point p : points) {
			float x = p.getX();
			float y = p.getY();

			cX += x;
			cY += y;

			if (minX > x)
				minX = x;
			if (maxX < x)
				maxX = x;

			if (minY > y)
				minY = y;
			if (maxY < y)
				maxY = y;
		}
		// cX and cY are the mean of the points. An empty list gives 0/0, which is NaN for float
		// and does not throw.
		float n = points.size();
		cX /= n;
		cY /= n;
	}

	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas) {
		if (paint == null)
			 paint = new Paint();

		paint.setAntiAlias(false);
		
		if (circle) {
			// Coordinates are percentages of the bounds: 50 on a 600 px wide bounds gives 300 px.
			int cxPx = (int) (cX * getBounds().right / 100);
			int cyPx = (int) (cY * getBounds().bottom / 100);
			
			// The target is placed as on a map turned 90° clockwise: (cX, cY) = (30, 80) lands at
			// 20% of the width and 30% of the height.
			int x = (int) ((100 - cY) * getBounds().right / 100);
			int y = (int) (cX * getBounds().bottom / 100);

			// On trace la cible en blanc translucide, puis en rouge, puis en noir
			paint.setStyle(Paint.Style.STROKE);
			paint.setARGB(100, 255, 255, 255);
			paint.setStrokeWidth(10);
			drawTarget(canvas, x, y);
			
			// Anti-aliasing applies only to the red and black passes; the translucent halo is
			// drawn aliased.
			paint.setAntiAlias(true);
			paint.setARGB(255, 200, 0, 0);
			paint.setStrokeWidth(6);
			drawTarget(canvas, x, y);

			paint.setARGB(255, 0, 0, 0);
			paint.setStrokeWidth(1.5f);
			drawTarget(canvas, x, y);
			paint.setAntiAlias(false);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(150, 0, 100, 200);
			// Les points sont tournés comme la cible
			for (MapPosition.Point p : points) {
				int x = (int) ((100 - p.getY()) * getBounds().right / 100);
				int y = (int) (p.getX() * getBounds().bottom / 100);
				canvas.drawCircle(x, y, 3, paint);
			}
		}
	}

	/**
	 * Trace la cible en x, y.
	 * @param canvas
	 * @param x
	 * @param y
	 */
	private void drawTarget(Canvas canvas, int x, int y) {
		canvas.drawCircle(x, y, CIRCLE_RADIUS2, paint);
		// Four ticks run from 10 to 30 px off the centre, crossing the 20 px circle. Each turn
		// maps (dx, dy) to (dy, -dx), giving right, up, left, then down.
		int dx = CIRCLE_RADIUS2 / 2;
		int dy = 0;
		for (int i = 0; i < 4; i++) {
			canvas.drawLine(x + dx, y + dy, x + dx * 3, y + dy * 3, paint);
			int temp = dy;
			dy = -dx;
			dx = temp;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setAlpha(int alpha) {

	}

	/** {@inheritDoc} */
	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	/** {@inheritDoc} */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
