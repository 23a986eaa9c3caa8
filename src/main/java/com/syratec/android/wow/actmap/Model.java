/*
 * Observable state for a map screen: header texts and quality, coordinates, icon and map bitmaps,
 * and a display id with model type. Each setter stores its values, calls setChanged so that
 * notifyObservers fires, then passes a tag. The tag is the coordinate list, UPD_ICON, UPD_MAP or
 * SHOW_NPC_3D_BUTTON, or nothing for header changes.
 */
package com.syratec.android.wow.actmap;

import android.graphics.Bitmap;

import com.syratec.android.common.network.CLog;
import com.syratec.wow.metier.MapPosition;

import java.util.List;
import java.util.Observable;

public class Model extends Observable {

	/**
	 * These fields are package-private, so writes from this package skip notification.
	 */
	String name;

	String target;

	String detail;

	int quality;

	private List<MapPosition.Point> coordinates;

	Bitmap icon;

	Bitmap map;

	int displayId;
	int modelType;

	/**
	 * notification update de Image
	 */
	public final static String UPD_ICON = "1";
	/**
	 * notification update de Map
	 */
	public final static String UPD_MAP = "2";

	/**
	 * notification affichage du bouton 3D du PNJ
	 */
	public final static String SHOW_NPC_3D_BUTTON = "3";

	public void setCoordinates(List<MapPosition.Point> url) {
		this.coordinates = url;
		setChanged();
		notifyObservers(url);
	}

	public List<MapPosition.Point> getCoordinates() {
		return coordinates;
	}

	public String getName() {
		return name;
	}
	public String getTarget() {
		return target;
	}

	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * All four header values are set before a single notification, so observers never see a partly
	 * updated header.
	 */
	public void setHeaderInfos(String n,String t, String d, int q) {
		this.name = n;
		this.target= t;
		this.detail = d;
		this.quality = q;
		setChanged();
		notifyObservers();
	}

	public void setIcon(Bitmap image) {
		this.icon = image;
		setChanged();
		notifyObservers(UPD_ICON);
	}

	public Bitmap getMap() {
		return map;
	}

	public void setMap(Bitmap bmp) {
		this.map = bmp;
		setChanged();
		notifyObservers(UPD_MAP);
	}

	public String getDetail() {
		return detail;
	}

	public int getQuality() {
		return quality;
	}

	/**
	 * Both values are stored before notifying, so an observer handling SHOW_NPC_3D_BUTTON reads
	 * the new pair through the getters.
	 */
	public void setDisplayId(int displayId, int modelType) {
		this.displayId = displayId;
		this.modelType = modelType;
		CLog.i("actmap.Model.displayId="+displayId);
		setChanged();
		notifyObservers(SHOW_NPC_3D_BUTTON);
	}

	public int getDisplayId() {
		return displayId;
	}

	public int getModelType() {
		return modelType;
	}
}
