/*
 * Plain data holder for one content item's metadata: ids, timing values, version, category and
 * file details. Each getter and setter returns or stores its field unchanged. No member reads
 * another, so the setters can be called in any order.
 */
package com.jalroza.agrinet.model;

/**
 * This holder does no validation. Ids, times and version stay 0 and strings stay null until they
 * are set. Dates are kept as the strings received and are never parsed.
 */
public class ContentDetail {
    /**
     * This is the only identifier, but equals and hashCode are not overridden, so two holders with
     * the same id are still distinct objects.
     */
    int contentId;
    /**
     * flexibleTime, duration and version are stored as plain ints, and negative values are
     * accepted.
     */
    int flexibleTime;
    int duration;
    int version;
    String category;
    /**
     * The checksum is held as received; nothing here computes it or checks it against the file.
     */
    String checksum;
    String fileName;
    String marketName;
    String subCategory;
    String title;
    String type;
    /**
     * Nothing here compares validFrom with validTill, so a start after the end is stored as given.
     */
    String validFrom;
    String validTill;

    public String getCategory() {
        return category;
    }
    public String getChecksum() {
        return checksum;
    }
    public int getDuration() {
        return duration;
    }
    public String getFileName() {
        return fileName;
    }
    public int getFlexibleTime() {
        return flexibleTime;
    }
    public int getContentId() {
        return contentId;
    }
    public String getMarketName() {
        return marketName;
    }
    public String getSubCategory() {
        return subCategory;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTill() {
        return validTill;
    }

    public int getVersion() {
        return version;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFlexibleTime(int flexibleTime) {
        this.flexibleTime = flexibleTime;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
