package com.jalroza.agrinet.model;

/**
 * The no-argument constructor leaves every field at its default, with id and order 0, enabled
 * false and strings null, until the setters fill them.
 */
public class MediaItem {
    int id;
    String title;
    String description;
    String url;
    boolean enabled;
    int order;
    String content;

    public MediaItem(){

    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getOrder() {
        return order;
    }

    public boolean getEnabled() { return enabled; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
