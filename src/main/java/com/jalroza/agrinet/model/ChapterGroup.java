package com.jalroza.agrinet.model;

import java.util.ArrayList;

public class ChapterGroup {
    String rawKey;
    int chapterNumber;
    String summary;
    ArrayList<ContentEntry> entries;
    boolean expanded=false;

    public String getRawKey() {
        return rawKey;
    }

    public ArrayList<ContentEntry> getEntries() {
        return entries;
    }

    public String getSummary(){
        return summary;
    }

    public int getChapterNumber(){
        return chapterNumber;
    }

    public boolean getExpanded() { return expanded; }

    public void setRawKey(String rawKey) {
        this.rawKey = rawKey;
        // This splits on a literal "-", not AppVersion.separator. For example "2-5-x" gives
        // chapterNumber 5. A key with fewer than two parts throws.
        String[] parts= rawKey.split("-");
        this.chapterNumber= Integer.parseInt(parts[1]);
    }

    public void acknowledgeExpanded(boolean expanded){

    }

    public void setEntries(ArrayList<ContentEntry> entries) {
        this.entries = entries;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSummary(String summary) {
        // Every platform line separator becomes a single space. A null summary throws.
        this.summary = summary.replaceAll(System.getProperty("line.separator"), " ");
    }
}
