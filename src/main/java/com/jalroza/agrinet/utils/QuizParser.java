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
            AppState.questionsPerQuiz = json.getInt("QuestionForUser");
            AppState.markPerQuestion = json.getDouble("MarkPerQuestion");
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return getStringOrEmpty(json, "HtmlContent");
    }

    public ArrayList<ChapterGroup> parseQuestions() {
        ArrayList<ChapterGroup> groups = new ArrayList<>();
        ArrayList<AppVersion> optAnswers = new ArrayList<>();

        try {
            JSONArray arrQuestions = json.getJSONArray("QuestionList");
            JSONArray arrOptAnswers = json.getJSONArray("OptAnsList");

            if (AppState.monthlyQuizMode) {
                AppState.questionsPerQuiz = json.getInt("QuestionForUser");
                AppState.markPerQuestion = json.getDouble("MarkPerQuestion");
            }

            for (int i = 0; i < arrOptAnswers.length(); i++) {
                AppVersion optAnswer = new AppVersion();
                JSONObject jsonOptAnswer = arrOptAnswers.getJSONObject(i);
                optAnswer.parse(jsonOptAnswer.getString("AnsID"));
                optAnswer.setName(jsonOptAnswer.getString("AnswerDescription"));

                optAnswers.add(optAnswer);
            }

            for (int i = 0; i < arrQuestions.length(); i++) {
                JSONObject jsonChapter = arrQuestions.getJSONObject(i);
                if (jsonChapter.getString("QuestionCode") != null) {
                    ChapterGroup currentChapter = new ChapterGroup();
                    ArrayList<ContentEntry> currentChapterItems = new ArrayList<>();

                    currentChapter.setQuestionCode(jsonChapter.getString("QuestionCode"));
                    currentChapter.acknowledgeExpanded(true);
                    currentChapter.setText(jsonChapter.getString("HtmlContent"));

                    JSONArray arrOptions = jsonChapter.getJSONArray("OptList");
                    for (int j = 0; j < arrOptions.length(); j++) {
                        JSONObject jsonItem = arrOptions.getJSONObject(j);
                        ContentEntry item = new ContentEntry();

                        item.setOptionId(jsonItem.getString("OptID"));
                        item.setText(jsonItem.getString("OptValue"));
                        boolean hasAnswer = QuizUtils.hasAnswer(item.getOptionId(), optAnswers);
                        item.setCorrect(hasAnswer);
                        item.setAnswerText(hasAnswer ? QuizUtils.getAnswerText(item.getOptionId(), optAnswers) : "");

                        currentChapterItems.add(item);
                    }

                    currentChapter.setOptions(currentChapterItems);
                    groups.add(currentChapter);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
            return null;
        }
        return groups;
    }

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
