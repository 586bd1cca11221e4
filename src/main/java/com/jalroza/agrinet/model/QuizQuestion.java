package com.jalroza.agrinet.model;

/**
 * Each question starts unanswered. correctAnswer is kept as the string received and is compared
 * nowhere in this class.
 */
public class QuizQuestion {
    int quizId;
    String question;
    String description;
    String correctAnswer;
    boolean answered=false;

    public String getCorrectAnswer() {
        return correctAnswer;
    }
    public int getQuizId() {
        return quizId;
    }
    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public boolean getAnswered() { return answered; }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
