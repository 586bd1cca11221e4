/*
 * Lets the confirmation popup pass the Submit press back to the screen that opened it.
 */
package com.jalroza.agrinet.module.survey.listener;

/**
 * Called when the submit popup's Submit button is pressed, with the button name given to
 * Popups.showSurveySubmit.
 */
public interface SurveyAnswerListener {
    public void submit(String buttonName);
}
