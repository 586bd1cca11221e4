/*
 * Data holder for a media entry's id, category, title, enabled flag, version and start date. Each
 * accessor stores or returns its field unchanged. validFrom stays the string given; nothing here
 * parses it or compares it.
 */
package com.jalroza.agrinet.model;

/**
 * The no-argument constructor leaves every field at its default, with id and version 0, enabled
 * false and strings null, until the setters fill them.
 */
public class MediaItem {
    int id;
    String category;
    String subCategory;
    String title;
    /**
     * Only setEnabled changes this flag, and getEnabled returns it as stored.
     */
    boolean enabled;
    /**
     * The version is kept as given; nothing in this class compares versions.
     */
    int version;
    String validFrom;

    public MediaItem(){

    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public int getVersion() {
        return version;
    }

    public boolean getEnabled() { return enabled; }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
