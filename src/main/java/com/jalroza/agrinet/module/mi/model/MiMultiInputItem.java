/*
 * A read-only question for the multi-input rows: the constructor sets every field once, and the
 * class has no setters.
 */
package com.jalroza.agrinet.module.mi.model;

import java.util.List;

/**
 * Holds the question id, content and options; the top labels are not kept. The options list is
 * the one passed in, so values typed into it are read back on submit.
 */
public class MiMultiInputItem {
    private String questionId;
    private String content;
    private List<MiOption> options;
    public MiMultiInputItem(String id, String content, List<String> top, List<MiOption> options) {
        // The id is held as text, which is the form SurveyAnswer sends as QuestionID.
        this.questionId = id;
        this.content = content;
        this.options = options;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getContent() {
        return content;
    }

    public List<MiOption> getOptions() {
        return options;
    }

}
