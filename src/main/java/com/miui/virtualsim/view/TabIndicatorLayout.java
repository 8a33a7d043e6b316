package com.miui.virtualsim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a tab scroller. Below the tabs it draws the selection indicator: the
 * rectangle set by setRectF, moved right by the indicator's left offset, in the given paint.
 */
public class TabIndicatorLayout extends LinearLayout {
    private Paint paint;
    private RectF rectF = new RectF();
    private float indicatorLeft;

    public TabIndicatorLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips its own drawing unless told otherwise.
        setWillNotDraw(false);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    /**
     * An empty rectangle hides the indicator.
     */
    public void setRectF(RectF rectF) {
        this.rectF = rectF != null ? rectF : new RectF();
        invalidate();
    }

    public void setIndicatorLeft(float left) {
        this.indicatorLeft = left;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (paint == null || rectF.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(indicatorLeft, 0);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }
}
