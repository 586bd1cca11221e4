package com.jalroza.agrinet.model;

/**
 * This holder does no validation. Ids and pageNumber stay 0 and strings stay null until they are
 * set. Dates are kept as the strings received and are never parsed. The URL fields are stored
 * exactly as given.
 */
public class ContentDetail {
    int contentId;
    int categoryId;
    int subCategoryId;
    int pageNumber;
    String title;
    String summary;
    String imageUrl;
    String fileUrl;
    String author;
    String description;
    String thumbnail;
    String createdDate;
    String updatedDate;

    public String getTitle() {
        return title;
    }
    public String getSummary() {
        return summary;
    }
    public int getSubCategoryId() {
        return subCategoryId;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public int getCategoryId() {
        return categoryId;
    }
    public int getContentId() {
        return contentId;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public String getAuthor() {
        return author;
    }
    public String getDescription() {
        return description;
    }
    public String getThumbnail() {
        return thumbnail;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
