package com.syratec.stubs.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

/** The host's wallpaper: none (Robolectric 4.18's own WallpaperManager shadow needs SDK 36 classes). */
@Implements(WallpaperManager.class)
public class NoWallpaper {

	@Implementation
	protected Drawable getDrawable() {
		return null;
	}
}
