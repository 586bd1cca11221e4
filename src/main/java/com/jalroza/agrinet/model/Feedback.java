package com.jalroza.agrinet.model;

/**
 * One stored feedback. The text is also read as "feedback" and the contact as "dateTime": the
 * feedbacks table keeps them in its feedback and date_time columns.
 */
public class Feedback {
    private int id;
    private String text;
    private String contact;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFeedback() {
        return text;
    }

    public String getContact() {
        return contact;
    }

    public String getDateTime() {
        return contact;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFeedback(String feedback) {
        this.text = feedback;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDateTime(String dateTime) {
        this.contact = dateTime;
    }
}
