/*
 * Kinds of content; GlobalSearchModel.parseContentType maps type strings onto these values.
 */
package com.jalroza.agrinet.content;

public enum ContentType {

    CHAPTER,
    NOTICE,
    CATEGORY,
    SUB_CATEGORY,
    SURVEY,
    MONTHLY_QUIZ;

}
