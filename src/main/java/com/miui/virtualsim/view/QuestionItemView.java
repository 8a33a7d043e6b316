/*
 * Holds one question-and-answer pair and inflates a row that shows the question and answer text.
 * Each `createView` call builds a new view and rebinds the fields to it.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.model.QuestionInfo;

public class QuestionItemView {
    TextView mAnswer;
    Context mContext;
    View mDivider;
    QuestionInfo mInfo;
    TextView mQuestion;

    public QuestionItemView(Context context, QuestionInfo questionInfo) {
        this.mInfo = questionInfo;
        this.mContext = context;
    }

    public View createView() {
        View view = View.inflate(this.mContext, R.layout.question_answer_item, null);
        this.mQuestion = (TextView) view.findViewById(R.id.question);
        this.mAnswer = (TextView) view.findViewById(R.id.answer);
        this.mQuestion.setText(this.mInfo.getQuestion());
        this.mAnswer.setText(this.mInfo.getAnswer());
        this.mDivider = view.findViewById(R.id.divider);
        return view;
    }
}
