package com.jalroza.agrinet.model;

/**
 * Holds a notice. Each notice starts unread. dateTime is kept as the string received and is
 * compared nowhere in this class.
 */
public class QuizQuestion {
    int id;
    String text;
    String title;
    String dateTime;
    boolean read=false;

    public String getDateTime() {
        return dateTime;
    }
    public int getId() {
        return id;
    }
    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean getRead() { return read; }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
