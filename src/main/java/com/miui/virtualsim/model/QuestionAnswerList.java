/*
 * Keeps one process-wide list of QuestionInfo entries. parse replaces it wholesale from a JSON
 * array and setQuestionList replaces it from a given list; both hold the list's monitor while they
 * change it.
 */
package com.miui.virtualsim.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionAnswerList {

    private static ArrayList<QuestionInfo> sQuestionList;

    static {
        sQuestionList = new ArrayList<QuestionInfo>();
    }

    public static ArrayList<QuestionInfo> getQuestionList() {
        synchronized (sQuestionList) {
            return sQuestionList;
        }
    }

    public static void setQuestionList(ArrayList<QuestionInfo> questionList) {
        synchronized (sQuestionList) {
            // Copying first lets a caller pass the very list that getQuestionList returned.
            // Without the copy, clear would empty the source before addAll read it.
            ArrayList<QuestionInfo> copy = new ArrayList<QuestionInfo>(questionList);
            sQuestionList.clear();
            sQuestionList.addAll(copy);
        }
    }

    /**
     * jsonArray must be non-null. A JSONException stops the loop and keeps the entries added
     * before it, and null results from QuestionInfo.parse are skipped.
     */
    public static void parse(JSONArray jsonArray) {
        synchronized (sQuestionList) {
            sQuestionList.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    QuestionInfo questionInfo = QuestionInfo.parse(jsonArray.getJSONObject(i));
                    if (questionInfo != null)
                        sQuestionList.add(questionInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
