/*
 * One search hit: content id, type, name and category details. parseContentType turns a server
 * type string into a ContentType. Only id, type and name have getters. The category, subcategory,
 * date and answered flag appear only in toString.
 */
package com.jalroza.agrinet.model;

import com.jalroza.agrinet.content.ContentType;

public class GlobalSearchModel {

    private int contentId;
    private String fromDate;
    private String categoryName;
    private String name;
    private String subCategory;
    private boolean answered;
    private ContentType contentType;

    /**
     * Matching ignores case, so "Notice" and "NOTIFICATION" both give NOTICE. Any string not
     * listed, such as "quiz", falls through to MONTHLY_QUIZ. A null type throws.
     */
    public static ContentType parseContentType(String type){
        type=type.toLowerCase();
        switch (type){
            case "chapter":
                return ContentType.CHAPTER;
            case "notice":
            case "notification":
                return ContentType.NOTICE;
            case "category":
                return ContentType.CATEGORY;
            // Only the joined spelling "subcategory" matches; "sub category" goes to MONTHLY_QUIZ.
            case "subcategory":
                return  ContentType.SUB_CATEGORY;
            case "survey":
                return ContentType.SURVEY;
        }
        return ContentType.MONTHLY_QUIZ;
    }

    public int getContentId() {
        return contentId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubCategory(String subCategoryName) {
        this.subCategory = subCategoryName;
    }

    @Override
    public String toString() {
        return "GlobalSearchModel{" +
                "contentID=" + contentId +
                ", fromDate='" + fromDate + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", name='" + name + '\'' +
                ", subCategory='" + subCategory + '\'' +
                ", isAnswered=" + answered +
                ", GSContentType=" + contentType +
                '}';
    }
}
