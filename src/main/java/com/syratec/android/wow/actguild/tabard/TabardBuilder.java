package com.syratec.android.wow.actguild.tabard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.syratec.android.common.network.Network;
import com.syratec.wow.metier.Guild;

/**
 * Cette classe construit une tabard (blason de guilde) en assemblant les images
 * element par element sur un canvas.
 * 
 */
public class TabardBuilder {

	/**
	 * One canvas is reused for every build and retargeted to each new bitmap, which is why
	 * buildTabard is synchronized.
	 */
	private Canvas canvas;
	private int bg, border, emblem;
	private int bgColor, borderColor, emblemColor;
	private String faction;
	private final String baseUrl;
	private static final int _width = 240;

	float intensityScale = 2f;
	float blend = .1f;

	/** Tableau de correspondance des couleurs avec les canaux du canvas */
	private final static int[][][] _colorMap = { null, null,
			// bgColor 2
			{ // 0
			{ 215, 32, 112 }, { 171, 0, 76 }, { 87, 0, 0 },
					// 3
					{ 225, 105, 26 }, { 180, 56, 0 }, { 133, 11, 0 },
					// 6
					{ 237, 151, 22 }, { 205, 110, 0 }, { 155, 61, 0 },
					// 9
					{ 239, 207, 20 }, { 207, 162, 0 }, { 158, 113, 0 },
					// 12
					{ 226, 216, 20 }, { 183, 177, 0 }, { 133, 128, 0 },
					// 15
					{ 206, 209, 24 }, { 159, 161, 3 }, { 112, 115, 0 },
					// 18
					{ 153, 206, 27 }, { 108, 154, 3 }, { 65, 108, 0 },
					// 21
					{ 30, 210, 96 }, { 4, 157, 63 }, { 0, 110, 11 },
					// 24
					{ 29, 206, 169 }, { 4, 152, 122 }, { 0, 107, 74 },
					// 27
					{ 33, 177, 214 }, { 3, 109, 139 }, { 0, 81, 111 },
					// 30
					{ 72, 125, 193 }, { 38, 85, 145 }, { 0, 39, 98 },
					// 33
					{ 188, 75, 195 }, { 145, 42, 155 }, { 108, 8, 128 },
					// 36
					{ 202, 17, 191 }, { 173, 0, 162 }, { 124, 0, 116 },
					// 39
					{ 219, 30, 160 }, { 149, 0, 97 }, { 121, 0, 68 },
					// 42
					{ 160, 108, 44 }, { 108, 66, 15 }, { 53, 16, 0 },
					// 45
					{ 15, 26, 31 }, { 117, 124, 120 }, { 136, 145, 139 },
					// 48
					{ 156, 166, 159 }, { 211, 211, 198 }, { 229, 107, 140 } },
			null,
			// borderColor 4
			{ { 97, 42, 44 }, { 109, 69, 46 }, { 119, 101, 36 },
					{ 118, 114, 36 }, { 108, 118, 36 }, { 85, 108, 48 },
					{ 76, 109, 48 }, { 48, 108, 66 }, { 48, 105, 107 },
					{ 48, 80, 108 }, { 55, 60, 100 }, { 87, 54, 100 },
					{ 100, 55, 76 }, { 103, 51, 53 }, { 153, 159, 149 },
					{ 38, 46, 38 }, { 155, 94, 28 } },
			// emblemColor 5
			{ { 102, 0, 32 }, { 103, 35, 0 }, { 103, 69, 0 }, { 103, 86, 0 },
					{ 98, 102, 0 }, { 80, 102, 0 }, { 54, 102, 0 },
					{ 0, 102, 30 }, { 0, 102, 86 }, { 0, 72, 102 },
					{ 9, 42, 94 }, { 86, 9, 94 }, { 93, 10, 79 },
					{ 84, 54, 10 }, { 177, 183, 176 }, { 16, 20, 22 },
					{ 221, 163, 90 } } };

	/**
	 * One row per layer, indexed by the element numbers used in buildTabard. Only the first two
	 * values are read, as the x and y offsets in the 240x240 result.
	 */
	private final static int[][] _position = {
			// ring 0
			{ 0, 0, 216, 216 },
			// shadow 1
			{ 18, 27, 179, 216 },
			// bg 2
			{ 18, 27, 179, 210 },
			// overlay 3
			{ 18, 27, 179, 210 },
			// border 4
			{ 31, 40, 147, 159 },
			// emblem 5
			{ 33, 57, 125, 125 },
			// hook 6
			{ 18, 27, 179, 32 } };

	/**
	 * The bare constructor sets only the base URL and canvas. Faction and the three id/color pairs
	 * must be set before buildTabard.
	 */
	public TabardBuilder() {
		super();
		baseUrl = "http://us.battle.net/wow/static/images/guild/tabards";
		canvas = new Canvas();
	}

	public TabardBuilder(Guild guild) {
		this();
		setFaction(guild.getFaction());
		Guild.Tabard t = guild.getTabard();
		setBg(new int[] { t.getBg(), t.getBgColor() });
		setBorder(new int[] { t.getBorder(), t.getBorderColor() });
		setEmblem(new int[] { t.getEmblem(), t.getEmblemColor() });
	}

	/**
	 * Constructeur
	 * 
	 * @param fa
	 *            la faction
	 * @param _bg
	 *            tableau regroupant l'id du fond et la couleur du fond
	 * @param _border
	 *            tableau regroupant l'id de la bordure et la couleur de la
	 *            bordure
	 * @param _emblem
	 *            tableaur regroupant l'id de l'embleme et la couleur de
	 *            l'embleme
	 */
	public TabardBuilder(String fa, int[] _bg, int[] _border, int[] _emblem) {
		this();
		setFaction(fa);
		setBg(_bg);
		setBorder(_border);
		setEmblem(_emblem);
	}

	/**
	 * Definit la faction: elle doit etre Horde ou Alliance la premiere lettre
	 * est une majuscule
	 * 
	 * @param f
	 */
	public void setFaction(String f) {
		this.faction = f;
	}

	/**
	 * The array must hold at least two entries: the image id first, then the color index into
	 * _colorMap.
	 */
	public void setBg(int[] bg) {
		this.bg = bg[0];
		this.bgColor = bg[1];
	}

	public void setBorder(int[] border) {
		this.border = border[0];
		this.borderColor = border[1];
	}

	public void setEmblem(int[] emblem) {
		this.emblem = emblem[0];
		this.emblemColor = emblem[1];
	}

	/**
	 * Integer ids below 10 are padded to two digits. For example ("bg", 3) gives ".../bg_03.png",
	 * ("bg", 12) gives ".../bg_12.png", and a null id gives ".../hooks.png".
	 */
	private String getUrl(String baseName, Object id) {
		return (id == null) ? String.format("%s/%s.png", baseUrl, baseName)
				: String.format("%s/%s_%s.png", baseUrl, baseName,
						(id instanceof Integer && ((Integer) id) < 10) ? "0"
								+ id : id);
	}

	private Bitmap getBitmap(Context ctx, String baseName, Object id) {
		return Network.getImage(ctx, getUrl(baseName, id));
	}

	/**
	 * Construit la bitmap a partir des informations renseignees
	 * 
	 * @return le blason construit
	 */
	public synchronized Bitmap buildTabard(Context ctx) {
		Bitmap result = Bitmap.createBitmap(_width, _width,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(result);
		Paint pt = new Paint();
		pt.setFilterBitmap(true);
		pt.setDither(false);
		pt.setAntiAlias(true);

		// 0 ring
		Bitmap b0 = getBitmap(ctx, "ring-" + faction, null);
		// Layers are painted back to front, so each later draw covers the earlier ones. The
		// faction is part of the file name, for example "ring-Horde".
		draw(b0, 0, pt);
		Network.recycle(b0);

		// 1 shadow
		Bitmap b1 = getBitmap(ctx, "shadow", bg);
		// The shadow and overlay images use the background id, not their own.
		draw(b1, 1, pt);
		Network.recycle(b1);

		// 2 bg
		pt.setColorFilter(createFilter(2, bgColor));
		Bitmap b2 = getBitmap(ctx, "bg", bg);
		draw(b2, 2, pt);
		Network.recycle(b2);

		// 3 overlay
		pt.setColorFilter(null);
		Bitmap b3 = getBitmap(ctx, "overlay", bg);
		draw(b3, 3, pt);
		Network.recycle(b3);

		// 4 border
		pt.setColorFilter(createFilter(4, borderColor));
		// Only the border is checked for null before drawing.
		Bitmap b4 = getBitmap(ctx, "border", border);
		if (b4 != null) {
			draw(b4, 4, pt);
			Network.recycle(b4);
			pt.setColorFilter(null);
		}

		// 5 emblem
		pt.setColorFilter(createFilter(5, emblemColor));
		Bitmap b5 = getBitmap(ctx, "emblem", emblem);
		draw(b5, 5, pt);
		Network.recycle(b5);
		pt.setColorFilter(null);

		// 6 hook
		Bitmap b6 = getBitmap(ctx, "hooks", null);
		draw(b6, 6, pt);
		Network.recycle(b6);

		return result;
	}

	private ColorFilter createFilter(int element, int color) {
		// The color index must be within the row for that element: 0..50 for the background (2),
		// 0..16 for border (4) and emblem (5). Elements with a null row have no colors.
		int r = _colorMap[element][color][0];
		int g = _colorMap[element][color][1];
		int b = _colorMap[element][color][2];
		return makeLightingColorFilter(r, g, b);
	}

	private ColorFilter makeLightingColorFilter(int r, int g, int b) {
		// With the defaults (intensity 2, blend 0.1) and r=215: added = 107.5 + 21.5 = 129 and
		// scale = 215 + 25.5 = 240. The filter computes src*scale/255 + added per channel.
		int added_r = (int) (r / intensityScale + r * blend);
		int added_g = (int) (g / intensityScale + g * blend);
		int added_b = (int) (b / intensityScale + b * blend);
		int scale_r = Math.min(255, (int) (255 * (r / 255d + blend)));
		int scale_g = Math.min(255, (int) (255 * (g / 255d + blend)));
		int scale_b = Math.min(255, (int) (255 * (b / 255d + blend)));
		int add = Color.rgb(added_r, added_g, added_b);
		int mul = Color.rgb(scale_r, scale_g, scale_b);
		ColorFilter cf = new LightingColorFilter(mul, add);
		return cf;
	}

	private void draw(Bitmap b, int elt, Paint pt) {
		canvas.drawBitmap(b, _position[elt][0], _position[elt][1], pt);
	}

	/**
	 * Modifie le parametre d'intensite pour le calcul du filtre de couleur
	 */
	public void setIntensity(int intensity) {
		// This is the divisor for the added light, so a larger value gives a darker tint.
		this.intensityScale = intensity;
	}

	/**
	 * Returns the value truncated to an int.
	 */
	public int getIntensity() {
		return (int) this.intensityScale;
	}

	/**
	 * Modifie le parametre de melange pour le calcul du filtre de couleur
	 */
	public void setBlend(int blendPercent) {
		// Takes a percentage; for example 10 gives 0.1, the default.
		this.blend = blendPercent / 100.0f;
	}
}
