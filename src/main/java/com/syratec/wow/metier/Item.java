/*
 * Models one game item as a serializable bean and turns raw scraped values into display-ready
 * ones. setName decodes HTML entities, setHtmlDescription strips and rewrites tooltip markup, and
 * the icon and URL helpers build paths from iconName and the item id. The id is not kept in a
 * field but inside url, so setId, setUrl and getId must agree on a url that ends in "item/<id>".
 * Drop sources go into a nested Source list that is created on the first addSource, and each
 * Source can build its own external lookup URL.
 */
package com.syratec.wow.metier;

import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Item implements Serializable {

  /**
   * Numeric slot codes; setSlot stores any int unchecked, and slotName is set separately, so
   * nothing keeps the two in step.
   */
  public static final int SLOT_HELM = 1;
  public static final int SLOT_SHOULDER = 3;
  public static final int SLOT_SHIRT = 4;
  public static final int SLOT_TABARD = 19;
  public static final int SLOT_LEFT_HAND = 23;
  public static final int SLOT_WEAPON = 200;
  public static final int SLOT_BUCKLER = 400;

  private static final long serialVersionUID = -240358715174794943L;

  private String name;

  private String iconName;

  /**
   * Transient, so any loaded icon object is dropped by serialization and is null after
   * deserialization.
   */
  private transient Object icon;

  private String url;

  private String sourceType;

  private String type;

  private String sourceTypeDesc;

  /**
   * Null until the first addSource call.
   */
  private List<Source> sources;

  private boolean heroic;

  private String htmlDescription;

  private int iLevel;

  private boolean isWeapon;

  private int levelMin;

  private int quality;

  private int slot;

  private String slotName;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // Stores the name after HTMLEntities.unhtmlentities, so getName and toString return the
    // decoded form, not the raw input.
    this.name = HTMLEntities.unhtmlentities(name);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUrl(String lang, int id) {
    // Example: ("fr", 19019) gives "/wow/fr/item/19019", which still ends in "item/<id>", so getId
    // can read the id back.
    this.url = String.format("/wow/%s/item/%s", lang, id);
  }

  public String getIconName() {
    return iconName;
  }

  public String getIconUrl() {
    return getSizedIconUrl(56);
  }

  public String getSourceType() {
    return sourceType;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getSourceTypeDesc() {
    return sourceTypeDesc;
  }

  public void setSourceTypeDesc(String sourceTypeDesc) {
    this.sourceTypeDesc = sourceTypeDesc;
  }

  public boolean addSource(Source e) {
    // The list is created lazily, so an item that never receives a source keeps sources null.
    if (sources == null) {
      sources = new ArrayList<Source>();
    }
    // Returns ArrayList.add's result, which is always true.
    return this.sources.add(e);
  }

  public List<Source> getSources() {
    // Returns the internal list itself, or null when no source has been added, so callers must
    // check for null and any edits change this item.
    return sources;
  }

  public boolean isHeroic() {
    return heroic;
  }

  public void setHeroic(boolean heroic) {
    this.heroic = heroic;
  }

  public String getSmallIconUrl() {
    return getSizedIconUrl(36);
  }

  public String getTinyIconUrl() {
    return getSizedIconUrl(18);
  }

  private final String getSizedIconUrl(int size) {
    // Instance overload tied to this item's iconName; the public getters pick sizes 56, 36 and 18.
    return getSizedIconUrl(size, iconName);
  }

  public static final String getSizedIconUrl(int size, String iconName) {
    // Example: size 36 with "inv_sword_04" gives
    // "/wow-assets/static/images/icons/36/inv_sword_04.jpg"; a null iconName shows up as the text
    // "null".
    return String.format("/wow-assets/static/images/icons/%s/%s.jpg", size, iconName);
  }

  public void setIconName(String iconName) {
    this.iconName = iconName;
  }

  public boolean isWeapon() {
    return isWeapon;
  }

  public void setWeapon(boolean isWeapon) {
    this.isWeapon = isWeapon;
  }

  public String getHtmlDescription() {
    return htmlDescription;
  }

  public void setHtmlDescription(String htmlDescription) {
    String s = htmlDescription.replaceAll("<span +class=\"icon-frame.*", "").replaceAll("<h3.*/h3>", "")
        .replaceAll("&#10140;", "»").replaceAll("<a", "<x");
    String LAST_LINE = "<span class=\"color-tooltip-yellow";
    // When the yellow tooltip span is present, StringUtils.before is used to keep only the text
    // ahead of it; otherwise the rewritten text is stored whole.
    if (s.contains(LAST_LINE)) {
      this.htmlDescription = StringUtils.before(s, LAST_LINE);
    }
    else {
      this.htmlDescription = s;
    }
  }

  public int getiLevel() {
    return iLevel;
  }

  public void setiLevel(int iLevel) {
    this.iLevel = iLevel;
  }

  public int getLevelMin() {
    return levelMin;
  }

  public void setLevelMin(int levelMin) {
    this.levelMin = levelMin;
  }

  public int getId() {
    // the url ends with "item/<id>"
    String sId = StringUtils.after(getUrl(), "item/");
    // Integer.parseInt throws NumberFormatException if anything but an optionally signed integer
    // follows "item/", for example a trailing slash or a query.
    return Integer.parseInt(sId);
  }

  public void setId(int id) {
    // Produces a relative "item/<id>" url, unlike setUrl(lang, id); getId reads both forms, but
    // getUrl then returns the relative one.
    setUrl(String.format("item/%s", id));
  }

  public int getQuality() {
    return quality;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public void setIcon(Object icon) {
    this.icon = icon;
  }

  public Object getIcon() {
    return icon;
  }

  public String getSlotName() {
    return slotName;
  }

  public void setSlotName(String slotName) {
    this.slotName = slotName;
  }

  @Override
  public String toString() {
    // Returns null when no name has been set.
    return getName();
  }

  /**
   * Static nested and Serializable, so the sources list travels with its Item when the Item is
   * serialized.
   */
  public static class Source implements Serializable {
    private static final long serialVersionUID = -24035L;

    private String name;

    private String type;

    private String location;

    private int zone;

    private int id;

    private String frequencyDesc;

    private int frequencyColor;

    private String dataFansite;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public String getLocation() {
      return location;
    }

    public void setLocation(String location) {
      this.location = location;
    }

    public String getDataFansite() {
      return dataFansite;
    }

    public void setDataFansite(String dataFansite) {
      this.dataFansite = dataFansite;
    }

    public int getZone() {
      return zone;
    }

    public void setZone(int zone) {
      this.zone = zone;
    }

    public String getFrequencyDesc() {
      return frequencyDesc;
    }

    public void setFrequencyDesc(String frequencyDesc) {
      this.frequencyDesc = frequencyDesc;
    }

    public int getFrequencyColor() {
      return frequencyColor;
    }

    public void setFrequencyColor(int frequencyColor) {
      this.frequencyColor = frequencyColor;
    }

    public String getWHUrl(String lang) {
      return String.format("http://%s.wowhead.com/%s=%s", lang, getType(), getId());
    }

  }

}
