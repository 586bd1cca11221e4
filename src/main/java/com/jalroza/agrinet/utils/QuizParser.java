/*
 * Turns decrypted chapter JSON into the page HTML and the list of quiz questions, writing the
 * QuestionForUser and MarkPerQuestion settings into AppState along the way. The constructor parses
 * once, and both methods read the kept object. If parsing failed, the object stays null, so
 * parseHtmlContent returns an empty string and parseQuestions returns null rather than throwing.
 */
package com.jalroza.agrinet.utils;

import java.util.ArrayList;

import com.jalroza.agrinet.model.AppVersion;
import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ContentEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizParser {
    JSONObject json;

    public QuizParser(String decryptedData) {
        try {
            json = new JSONObject(decryptedData);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
    }

    public String parseHtmlContent() {
        try {
            // Settings are always written here. If either key is missing, the rest of the try is
            // skipped and the previous AppState values remain.
            AppState.questionsPerQuiz = json.getInt("QuestionForUser");
            AppState.markPerQuestion = json.getDouble("MarkPerQuestion");
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return getStringOrEmpty(json, "HtmlContent");
    }

    public ArrayList<ChapterGroup> parseQuestions() {
        ArrayList<ChapterGroup> questions = new ArrayList<>();
        ArrayList<AppVersion> optAnswers = new ArrayList<>();

        try {
            JSONArray arrQuestions = json.getJSONArray("QuestionList");
            // Answers are read before questions because each option's correctness is looked up in
            // this list.
            JSONArray arrOptAnswers = json.getJSONArray("OptAnsList");

            // Outside monthly quiz mode, the settings already in AppState are kept.
            if (AppState.monthlyQuizMode) {
                AppState.questionsPerQuiz = json.getInt("QuestionForUser");
                AppState.markPerQuestion = json.getDouble("MarkPerQuestion");
            }

            for (int i = 0; i < arrOptAnswers.length(); i++) {
                AppVersion optAnswer = new AppVersion();
                JSONObject jsonOptAnswer = arrOptAnswers.getJSONObject(i);
                // parse receives the AnsID text, and options are later matched against
                // optAnswer.toAnswerId().
                optAnswer.parse(jsonOptAnswer.getString("AnsID"));
                optAnswer.setName(jsonOptAnswer.getString("AnswerDescription"));

                optAnswers.add(optAnswer);
            }

            for (int i = 0; i < arrQuestions.length(); i++) {
                JSONObject jsonQuestion = arrQuestions.getJSONObject(i);
                if (jsonQuestion.getString("QuestionCode") != null) {
                    ChapterGroup question = new ChapterGroup();
                    ArrayList<ContentEntry> options = new ArrayList<>();

                    question.setQuestionCode(jsonQuestion.getString("QuestionCode"));
                    question.acknowledgeExpanded(true);
                    question.setText(jsonQuestion.getString("HtmlContent"));

                    JSONArray arrOptions = jsonQuestion.getJSONArray("OptList");
                    for (int j = 0; j < arrOptions.length(); j++) {
                        JSONObject jsonOption = arrOptions.getJSONObject(j);
                        ContentEntry option = new ContentEntry();

                        option.setOptionId(jsonOption.getString("OptID"));
                        option.setText(jsonOption.getString("OptValue"));
                        // An option is correct when its OptID equals the id of some answer entry.
                        // Only correct options carry answer text; the others get "".
                        boolean hasAnswer = QuizUtils.hasAnswer(option.getOptionId(), optAnswers);
                        option.setCorrect(hasAnswer);
                        option.setAnswerText(hasAnswer ? QuizUtils.getAnswerText(option.getOptionId(), optAnswers) : "");

                        options.add(option);
                    }

                    question.setOptions(options);
                    questions.add(question);
                }
            }
        } catch (Exception ex) {
            // A missing key or wrong type in any entry abandons the whole list, so the caller gets
            // null, not the questions parsed so far.
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
            return null;
        }
        return questions;
    }

    /**
     * A missing key is reported and yields "", so HTML absent from the data shows as empty
     * content.
     */
    public String getStringOrEmpty(JSONObject element, String key) {
        try {
            return element.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
            return "";
        }
    }
}
