/*
 * A header bar whose home button, more button and title are configured from the launching intent
 * of the Activity it sits in. The constructor reads the intent extras into fields, and
 * onFinishInflate applies them to the inflated child views. Tapping home finishes that Activity.
 */
package com.miui.mimobile.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import miuix.log.R;

public class ActionBarView extends RelativeLayout {
    /**
     * These stay at their Java defaults (false, false, 0, null) unless the view is created with an
     * Activity context and attributes.
     */
    boolean showHome;
    boolean showMore;
    int titleResId;
    String title;

    /**
     * This constructor reads no intent extras, so no buttons are forced visible and no title text
     * is set.
     */
    public ActionBarView(Context context) {
        super(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            showHome = activity.getIntent().getBooleanExtra("showHome", false);
            showMore = activity.getIntent().getBooleanExtra("showMore", false);
            // A missing extra gives -1, and onFinishInflate only treats values above 0 as a
            // resource, so both -1 and 0 fall back to the title string.
            titleResId = activity.getIntent().getIntExtra("titleResId", -1);
            title = activity.getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView tvTitle = (TextView) findViewById(R.id.title);
        ImageView home = (ImageView) findViewById(miuix.preference.R.id.home);
        ImageView more = (ImageView) findViewById(miuix.preference.R.id.more);

        // Visibility is only ever raised here. Without showHome the home view keeps its layout
        // visibility, and the title is centered instead.
        if (showHome) {
            home.setVisibility(VISIBLE);
        } else {
            tvTitle.setGravity(Gravity.CENTER);
        }
        if (showMore) {
            more.setVisibility(VISIBLE);
        }

        final Context context = getContext();

        if (context instanceof Activity) {
            // The title and click handler are applied only for an Activity context, matching the
            // constructor that filled these fields.
            if (titleResId > 0) {
                tvTitle.setText(getResources().getString(titleResId));
            } else {
                tvTitle.setText(title);
            }

            // The listener is registered only for Activity contexts, which is what lets
            // onHomeClicked cast ctx to Activity.
            home.setOnClickListener(v -> onHomeClicked(context, v));
        }
    }

    private static void onHomeClicked(Context ctx, View v) {
        ((Activity) ctx).finish();
    }
}
