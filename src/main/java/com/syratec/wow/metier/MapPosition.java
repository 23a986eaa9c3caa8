/*
 * Stores point coordinates parsed from JSON, grouped first by map id and then by phase, alongside
 * three plain int settings. set fills the nested structure, and createMapIdList, createPhaseList
 * and getCoords read it back level by level. Until a set call succeeds the structure is null, so
 * createMapIdList is the only reader that can be called before then without throwing.
 */
package com.syratec.wow.metier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPosition implements Serializable {

  private static final long serialVersionUID = -2125L;

  /**
   * Maps a map id to phases and each phase to its points; both levels are HashMaps, so the order
   * of keys in the lists built from them is unspecified.
   */
  private Map<Integer, Map<Integer, List<Point>>> map;

  private int realMapId;

  private int displayId;

  /**
   * Starts at 8 unless setModelType changes it.
   */
  private int modelType = 8;

  /**
   * Inner rather than static, so each Point keeps a hidden reference to its MapPosition, and
   * serializing a Point also serializes that MapPosition.
   */
  public class Point implements Serializable {

    private static final long serialVersionUID = -21254L;

    private float x;

    private float y;

    public float getX() {
      return x;
    }

    public void setX(float x) {
      this.x = x;
    }

    public float getY() {
      return y;
    }

    public void setY(float y) {
      this.y = y;
    }

    @Override
    public String toString() {
      return String.format("(%s,%s)", x, y);
    }
  }

  /**
   * Replaces any previous map; malformed data throws IllegalArgumentException and keeps the previous map.
   * The expected shape is {"k12": {"k3": {"coords": [[x, y], ...]}}},
   * which yields map 12, phase 3.
   */
  public void set(JSONObject data) {
    try {
      Map<Integer, Map<Integer, List<Point>>> parsed = new HashMap<Integer, Map<Integer, List<Point>>>();
      Iterator<String> iterator = data.keys();
      while (iterator.hasNext()) {
        String mapId = iterator.next();

        Map<Integer, List<Point>> phaseCoords = new HashMap<Integer, List<Point>>();
        JSONObject data2 = data.getJSONObject(mapId);
        Iterator<String> it2 = data2.keys();
        while (it2.hasNext()) {
          String phase = it2.next();

          List<Point> coords = new ArrayList<Point>();
          JSONArray c = data2.getJSONObject(phase).getJSONArray("coords");
          for (int i = 0; i < c.length(); i++) {
            JSONArray cxy = c.getJSONArray(i);
            Point p = new Point();
            // getDouble is narrowed to float, which can lose precision. Only indexes 0 and 1 are
            // read, so extra values in a pair are ignored, and a pair with fewer than two values
            // throws JSONException.
            p.setX((float) cxy.getDouble(0));
            p.setY((float) cxy.getDouble(1));
            coords.add(p);
          }

          // keys carry a one-character prefix before the number
          phaseCoords.put(Integer.parseInt(phase.substring(1)), coords);
        }
        parsed.put(Integer.parseInt(mapId.substring(1)), phaseCoords);
      }
      map = parsed;
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException(e);
    }
    catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public int getRealMapId() {
    return realMapId;
  }

  public void setRealMapId(int realMapId) {
    this.realMapId = realMapId;
  }

  public List<Integer> createMapIdList() {
    // Returns a fresh copy of the keys, so changing the list does not touch the stored map.
    return map == null ? null : new ArrayList<Integer>(map.keySet());
  }

  public int getDisplayId() {
    return displayId;
  }

  public void setDisplayId(int displayId) {
    this.displayId = displayId;
  }

  public int getModelType() {
    return modelType;
  }

  public void setModelType(int modelType) {
    this.modelType = modelType;
  }

  public List<Integer> createPhaseList(int mapId) {
    // Throws NullPointerException before set has run or when mapId is not a key.
    return new ArrayList<Integer>(map.get(mapId).keySet());
  }

  public List<Point> getCoords(int mapId, int phase) {
    // Returns the stored list itself, so edits change this MapPosition. An unknown phase under a
    // known map gives null, and an unknown map throws NullPointerException.
    return map.get(mapId).get(phase);
  }
}
