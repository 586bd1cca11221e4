package com.jalroza.agrinet.model;

/**
 * One stored feedback: its text and the date it was written. The feedbacks table keeps them in its
 * feedback and date_time columns.
 */
public class Feedback {
    private int id;
    private String text;
    private String dateTime;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
