/*
 * A clickable text span that starts a stored Intent from a weakly held context and draws without
 * an underline.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.lang.ref.WeakReference;

public class IntentSpan extends ClickableSpan {
    /**
     * Held weakly so the span does not keep the context alive. Once the context is collected, a
     * click does nothing.
     */
    private WeakReference<Context> mActivityRef;
    private Intent mIntent;

    public IntentSpan(Context context, Intent intent) {
        mActivityRef = new WeakReference<>(context);
        mIntent = intent;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mActivityRef.get() != null) {
            mActivityRef.get().startActivity(mIntent);
        }
    }
}
