// Stand-in for the vendor UI SDK's miuix.animation.ITouchStyle (not published on any registry): the
// feedback a view gives while touched (scale, alpha, tint).
package miuix.animation;

import android.view.MotionEvent;
import android.view.View;

public interface ITouchStyle {
    enum TouchType {
        DOWN, UP
    }

    ITouchStyle setScale(float scale, TouchType... types);

    ITouchStyle setAlpha(float alpha, TouchType... types);

    ITouchStyle setTint(float a, float r, float g, float b);

    ITouchStyle setBackgroundColor(float a, float r, float g, float b);

    void handleTouchOf(View view);

    void handleTouchOf(View view, boolean clickListenerSet);

    /** Feeds a touch event that the caller received itself. */
    void onMotionEvent(MotionEvent event);
}
