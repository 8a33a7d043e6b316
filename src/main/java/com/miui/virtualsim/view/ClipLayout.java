/*
 * Clips everything drawn by its children to a rounded rectangle inset by the padding. The clip
 * path is rebuilt from the shared bounds and radii fields whenever the size changes or new radii
 * are set. When drawing, the children go into an offscreen layer, which is then masked with a
 * white Porter-Duff fill. The radii start at zero, so until setCornerRadii or setRadius is called
 * the mask is a plain rectangle. Radii set before the first layout take effect once onSizeChanged
 * runs, because the path is rebuilt there from the stored radii.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipLayout extends RelativeLayout {
    /**
     * Eight values, an x/y radius pair per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects.
     */
    public float[] radii = new float[8];
    public Path clipPath = new Path();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, (float) w, (float) h);
        clipPath.reset();
        // The mask area is the view minus its padding; for example, 100x50 with padding 10 on
        // every side gives (10, 10, 90, 40).
        bounds.set((float) getPaddingLeft(), (float) getPaddingTop(), (float) (w - getPaddingRight()), (float) (h - getPaddingBottom()));
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layer is bounded to the padded area, so the Porter-Duff fill below only touches
            // the children's pixels in this layer and not what lies beneath the view.
            canvas.saveLayer(bounds, null);
        } else {
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        }
        super.dispatchDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // DST_IN keeps layer pixels only where the rounded path is painted and clears the rest of
        // the layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(clipPath, paint);
        } else {
            // DST_OUT erases layer pixels wherever the source is painted, so here the painted
            // shape is the padded rectangle minus the rounded rectangle, which leaves just the
            // four corner pieces.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path path = new Path();
            path.addRect(bounds, Path.Direction.CW);
            path.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
        }
        // Restoring composites the masked layer back onto the canvas.
        canvas.restore();
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.radii[0] = (float) topLeft;
        this.radii[1] = (float) topLeft;
        this.radii[2] = (float) topRight;
        this.radii[3] = (float) topRight;
        this.radii[4] = (float) bottomRight;
        this.radii[5] = (float) bottomRight;
        this.radii[6] = (float) bottomLeft;
        this.radii[7] = (float) bottomLeft;
        this.clipPath.reset();
        // Rebuilt from the current bounds, which are still empty before the first size change.
        this.clipPath.addRoundRect(this.bounds, this.radii, Path.Direction.CW);
        invalidate();
    }

    public void setRadius(int radius) {
        setCornerRadii(radius, radius, radius, radius);
    }
}
