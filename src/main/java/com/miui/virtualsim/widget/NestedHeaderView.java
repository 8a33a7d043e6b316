/*
 * Lets outside code follow the scroll progress of a NestedHeaderLayout. Each progress update
 * reaches onScrollingProgressUpdated, which lets the parent handle it first and then passes the
 * same integer to the registered listener, if one is set.
 */
package com.miui.virtualsim.widget;

import android.content.Context;
import android.util.AttributeSet;

import miuix.nestedheader.widget.NestedHeaderLayout;

public class NestedHeaderView extends NestedHeaderLayout {

    /**
     * Both shorter constructors chain into the three-argument one, with null attrs and a default
     * style of 0.
     */
    public NestedHeaderView(Context context) {
        this(context, null);
    }

    public NestedHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds at most one listener; a later set call replaces it, and passing null stops forwarding.
     */
    private OnScrollingChangeListenner mOnScorllChangeListenner;



    @Override protected void onScrollingProgressUpdated(int progress) {
        super.onScrollingProgressUpdated(progress);

        // The listener is optional, so progress updates arrive safely before any listener is
        // registered.
        if (mOnScorllChangeListenner != null) {
            mOnScorllChangeListenner.onProgress(progress);
        }

    }

    public void setOnScrollingChangeListenner(OnScrollingChangeListenner listenner) {
        this.mOnScorllChangeListenner = listenner;
    }

    public interface OnScrollingChangeListenner {
        void onProgress(int progress);
    }

}
