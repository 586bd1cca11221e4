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

    public void setQuestionCode(String rawKey) {
        this.rawKey = rawKey;
        // This splits on a literal "-", not AppVersion.separator. For example "2-5-x" gives
        // question number 5. A key with fewer than two parts throws.
        String[] parts= rawKey.split("-");
        this.chapterNumber= Integer.parseInt(parts[1]);
    }

    public void acknowledgeExpanded(boolean expanded){

    }

    public void setOptions(ArrayList<ContentEntry> entries) {
        this.entries = entries;
    }

    public void setMarkedForRevision(boolean expanded) {
        this.expanded = expanded;
    }

    public void setText(String summary) {
        // Every platform line separator becomes a single space. A null summary throws.
        this.summary = summary.replaceAll(System.getProperty("line.separator"), " ");
    }
}
