package com.mobile.businesshall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import miuix.visual.check.VisualCheckBox;

/**
 * A group of VisualCheckBox options of which one is checked: tapping an option checks it,
 * unchecks the others and reports the option's id.
 */
public class BhVisualCheckGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BhVisualCheckGroup group, int checkedId);
    }

    private final List<VisualCheckBox> mCheckBoxes = new ArrayList<>();
    private OnCheckedChangeListener mListener;

    public BhVisualCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Options are the VisualCheckBox views anywhere inside the group when it is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckBoxes.clear();
        collect(this);
        for (final VisualCheckBox box : mCheckBoxes) {
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(box);
                }
            });
        }
    }

    private void collect(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof VisualCheckBox) {
                mCheckBoxes.add((VisualCheckBox) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    /**
     * Tapping the option that is already checked changes nothing and reports nothing.
     */
    private void check(VisualCheckBox selected) {
        if (selected.isChecked()) {
            return;
        }
        for (VisualCheckBox box : mCheckBoxes) {
            box.setChecked(box == selected);
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, selected.getId());
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
