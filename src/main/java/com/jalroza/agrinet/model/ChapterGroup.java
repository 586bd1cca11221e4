package com.jalroza.agrinet.model;

import java.util.ArrayList;

/**
 * A quiz question and its options. The fields keep the names under which the temp quiz is stored
 * as JSON; the accessors are named for what they hold.
 */
public class ChapterGroup {
    String rawKey;
    int chapterNumber;
    String summary;
    ArrayList<ContentEntry> entries;
    boolean expanded=false;

    public String getQuestionCode() {
        return rawKey;
    }

    public ArrayList<ContentEntry> getOptions() {
        return entries;
    }

    public String getText(){
        return summary;
    }

    public int getQuestionNumber(){
        return chapterNumber;
    }

    public boolean getMarkedForRevision() { return expanded; }

    public void setQuestionCode(String questionCode) {
        this.rawKey = questionCode;
        // This splits on a literal "-", not AppVersion.separator. For example "2-5-x" gives
        // question number 5. A key with fewer than two parts throws.
        String[] parts= questionCode.split("-");
        this.chapterNumber= Integer.parseInt(parts[1]);
    }

    public void acknowledgeExpanded(boolean expanded){

    }

    public void setOptions(ArrayList<ContentEntry> options) {
        this.entries = options;
    }

    public void setMarkedForRevision(boolean markedForRevision) {
        this.expanded = markedForRevision;
    }

    public void setText(String text) {
        // Every platform line separator becomes a single space. A null text throws.
        this.summary = text.replaceAll(System.getProperty("line.separator"), " ");
    }
}
