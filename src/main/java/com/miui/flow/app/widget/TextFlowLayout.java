package com.miui.flow.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

public class TextFlowLayout extends FlowLayout {
    private List<String> items;

    public TextFlowLayout(Context context) {
        super(context);
    }

    public TextFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces all children with one view per string, each inflated from layout layoutRes, whose root must
     * be a TextView. A null or empty list leaves the layout empty. The list is kept by reference.
     */
    public void setItems(List<String> items, int layoutRes) {
        this.items = items;
        this.removeAllViews();
        if(items != null && items.size() > 0) {
            for(String item : items) {
                TextView textView = getTextView(layoutRes);
                textView.setText(item);
                this.addView(textView);
            }
        }
    }

    public List<String> getItems() {
        return items;
    }

    private TextView getTextView(int layoutRes) {
        // Passing this parent with attachToRoot false gives the view matching layout params, and
        // addView attaches it.
        return (TextView)LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
    }
}
