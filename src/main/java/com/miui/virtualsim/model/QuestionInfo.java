package com.miui.virtualsim.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One question and answer of a package's FAQ.
 */
public class QuestionInfo {
    private String question;
    private String answer;

    /**
     * null when the entry has no question.
     */
    public static QuestionInfo parse(JSONObject json) {
        String question = json.optString("question");
        if (TextUtils.isEmpty(question)) {
            return null;
        }
        QuestionInfo info = new QuestionInfo();
        info.question = question;
        info.answer = json.optString("answer");
        return info;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
