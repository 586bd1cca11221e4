/*
 * Turns the answers held in AppState into a ScoreRecord and stores it through
 * AgrinetDatabaseHelper. buildResult only reads AppState, so it must run after the quiz has filled
 * AppState.questions and the chapter fields. saveResultById writes whatever AppState.quizResult
 * holds, so that field must be set first. It also snapshots the record with its questions through
 * SharedPrefUtils, while saveResult writes a given record as a new row and nothing else.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;

import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ContentEntry;
import com.jalroza.agrinet.model.ScoreRecord;

public class ResultUtils {
    /**
     * Scores the questions in AppState.questions: one counts as correct when the options chosen are
     * exactly its correct options. The record carries the chapter id, the mark per question that
     * QuizParser keeps in AppState.markPerQuestion, the battery value, category, sub-category and
     * chapter title, now as its date and time, and is not sent yet.
     */
    public static ScoreRecord buildResult(double battery) {
        int correct = 0;
        // total counts every question, answered or not, so unanswered questions lower the score. A
        // question with no options never enters the inner loop and counts as correct.
        int total = AppState.questions.size();
        for (ChapterGroup question : AppState.questions) {
            boolean right = true;
            for (ContentEntry option : question.getOptions()) {
                // A question fails as soon as one option's tick differs from its correct flag,
                // whether a correct option was left blank or a wrong one ticked. For example,
                // correct flags {true, false, true, false} with ticks {true, false, false, false}
                // fail at the third option.
                if (option.getSelected() != option.getCorrect()) {
                    right = false;
                    break;
                }
            }
            if (right) {
                correct++;
            }
        }
        ScoreRecord result = new ScoreRecord();
        result.setCount(correct);
        result.setTotal(total);
        result.setMarkPerQuestion(AppState.markPerQuestion);
        result.setBattery(battery);
        result.setChapterId(AppState.contentId);
        result.setParts(AppState.category, AppState.subCategory, AppState.contentTitle);
        result.setDateTime(DateUtils.formatDate(DateUtils.fromFormat));
        result.setSelected(false);
        return result;
    }

    /**
     * Saves AppState.quizResult as a new row when rowId is 0, else updates that row, and keeps
     * it with the questions as the temp quiz that QuizSubmissionActivity restores. Returns the
     * row id to pass in next time.
     */
    public static long saveResultById(Context context, long rowId) {
        long id = AgrinetDatabaseHelper.getInstance(context).saveResult(AppState.quizResult, null, rowId);
        SharedPrefUtils.saveTempQuiz(context, AppState.quizResult, AppState.questions);
        return id;
    }

    public static void saveResult(Context context, ScoreRecord result) {
        // rowId 0 always asks for a new row, so calling this twice for the same record stores it
        // twice.
        AgrinetDatabaseHelper.getInstance(context).saveResult(result, null, 0);
    }
}
