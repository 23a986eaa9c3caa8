package com.syratec.android.wow.actmap;

import android.graphics.Bitmap;

import com.syratec.android.common.network.CLog;
import com.syratec.wow.metier.MapPosition;

import java.util.List;
import java.util.Observable;

/**
 * Modèle de donnée de la carte.
 */
public class MapModel extends Observable {
	
	/**
	 * These are the payloads passed to notifyObservers. MapActivity.updateGui compares against
	 * them, so they must differ from each other.
	 */
	public static final String UPD_ICON = "1";
	public static final String UPD_MAP = "2";
	public static final String SHOW_NPC_3D_BUTTON = "3";

	Bitmap icon;
	Bitmap map;
	String name;
	String target;
	String detail;
	int quality;

	private List<MapPosition.Point> coordinates;
	
	int displayId;
	int modelType;
	
	/**
	 * @return les coordonnées
	 */
	public List<MapPosition.Point> getCoordinates() {
		return coordinates;
	}

	/**
	 * @param coordinates les coordonnées
	 */
	public void setCoordinates(List<MapPosition.Point> coordinates) {
		this.coordinates = coordinates;
		// setChanged is required before each notifyObservers, otherwise java.util.Observable sends
		// nothing.
		setChanged();
		// The list itself is the payload; observers recognize it by its type rather than by a
		// constant.
		notifyObservers(coordinates);
	}

	/**
	 * @return le nom
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return la cible
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @return l'icône
	 */
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * Positionne le header
	 * @param target la cible
	 */
	public void setHeaderInfos(String name, String target, String detail, int quality) {
		this.name = name;
		this.target = target;
		this.detail = detail;
		this.quality = quality;
		setChanged();
		// Without a payload, observers receive null, which the activity treats as a header
		// refresh.
		notifyObservers();
	}

	/**
	 * Positionne l'icône
	 * @param icon
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
		setChanged();
		notifyObservers(UPD_ICON);
	}

	/**
	 * @return la map
	 */
	public Bitmap getMap() {
		return map;
	}

	/**
	 * Positionne la map
	 * @param map la map
	 */
	public void setMap(Bitmap map) {
		this.map = map;
		setChanged();
		notifyObservers(UPD_MAP);
	}

	/**
	 * @return le detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @return la qualité
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * @param displayId the displayId to set
	 */
	public void setDisplayId(int displayId, int modelType) {
		// This also shows the 3D button through SHOW_NPC_3D_BUTTON; Logic only calls it with a
		// positive displayId.
		this.displayId = displayId;
		this.modelType = modelType;
		CLog.i("actmap.Model", "displayId=" + displayId);
		setChanged();
		notifyObservers(SHOW_NPC_3D_BUTTON);
	}

	/**
	 * @return le displayId
	 */
	public int getDisplayId() {
		return displayId;
	}

	/**
	 * @return le type de modèle
	 */
	public int getModelType() {
		return modelType;
	}
	
}
