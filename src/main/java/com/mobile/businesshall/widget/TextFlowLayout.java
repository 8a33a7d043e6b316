/*
 * Fills a FlowLayout with one TextView per string. setItems first removes all children, then
 * inflates layoutRes for each item, sets its text and adds it in list order. A null or empty list
 * leaves the layout empty.
 */
package com.mobile.businesshall.widget;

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

  public TextFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TextFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setItems(List<String> items, int layoutRes) {
    // The list is kept by reference; later changes to it do not update the views until setItems is
    // called again.
    this.items = items;
    removeAllViews();
    if (items != null && items.size() > 0) {
      for (String item : items) {
        TextView textView = getTextView(layoutRes);
        textView.setText(item);
        addView(textView);
      }
    }
  }

  public List<String> getItems() {
    return items;
  }

  private TextView getTextView(int layoutRes) {
    // Passing false leaves the view unattached so setItems can add it itself. The root of
    // layoutRes must be a TextView, or the cast fails.
    return (TextView) LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
  }
}
