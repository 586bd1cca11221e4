package com.jalroza.agrinet.model;

/**
 * Holds a query. title and answer stay null until set. id starts at 0 and answered starts false.
 */
public class SelectableCount {
    int id;
    String title;
    String answer;
    boolean answered;

    public String getAnswer() {
        return answer;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean getAnswered(){ return answered; }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void acknowledgeCount(int count){

    }
    public void setId(int id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
