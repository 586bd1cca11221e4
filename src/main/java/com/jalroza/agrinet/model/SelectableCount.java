package com.jalroza.agrinet.model;

/**
 * title and comment stay null until set. count starts at 0 and flagged starts false.
 */
public class SelectableCount {
    int count;
    String title;
    String comment;
    boolean flagged;

    public String getComment() {
        return comment;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean getFlagged(){ return flagged; }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void acknowledgeCount(int count){

    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
