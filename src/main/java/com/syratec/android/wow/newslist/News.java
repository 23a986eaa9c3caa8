/*
 * Represents one news feed entry as a string map of its attributes, with getters and setters for
 * common keys. It also holds a bitmap and the URL that bitmap was resolved from;
 * NewsList.loadIcons fills in both. A getter returns null when its key was never set.
 */
package com.syratec.android.wow.newslist;

import android.graphics.Bitmap;

import java.util.HashMap;

public class News {
    private Bitmap image;
    /**
     * A load factor of 1.0 lets the table fill to its full capacity before it grows.
     */
    protected HashMap<String, String> data = new HashMap<String, String>(20, 1.0f);
    private String imageUrl;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap bmp) {
        this.image = bmp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void set(String name, String value) {
        data.put(name, value);
    }

    public String get(String name) {
        return data.get(name);
    }

    public String getName() {
        return data.get("name");
    }

    public String getId() {
        return data.get("id");
    }

    public String getIcon() {
        return data.get("icon");
    }

    public String getItemLevel() {
        return data.get("itemLevel");
    }

    public String getSource() {
        return data.get("source");
    }

    public String getUrl() {
        return data.get("url");
    }

    public void setName(String value) {
        data.put("name", value);
    }
    public void setItemLevel(String value) {
        data.put("itemLevel", value);
    }
    public void setSource(String value) {
        data.put("source", value);
    }
    public void setUrl(String value) {
        data.put("url", value);
    }
}
