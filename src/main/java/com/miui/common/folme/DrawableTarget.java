/*
 * Lets a Drawable be scaled about its center by one float. The constructor records the starting
 * size and center from its bounds; setScale rebuilds bounds from those fixed values, so scales
 * never compound, and invalidates the drawable to redraw.
 */
package com.miui.common.folme;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableTarget {
    private float x;

    private Drawable mImg;
    private float mScale = 1.0F;
    private float mWidth;
    private float mHeight;
    private float mCenterX;
    private float mCenterY;

    public DrawableTarget(Drawable d) {
        this.mImg = d;
        Rect bounds = this.mImg.getBounds();
        this.mWidth = bounds.width();
        this.mHeight = bounds.height();
        this.mCenterX = bounds.left + this.mWidth / 2.0F;
        this.mCenterY = bounds.top + this.mHeight / 2.0F;
    }

    public float getScale() {
        return this.mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
        float scaleWidth = (this.mWidth * this.mScale);
        float scaleHeight = (this.mHeight * this.mScale);

        // Casts truncate toward zero; for width 100, center 50 and scale 1.5, left is -25 and
        // right is 125.
        int left = (int)(this.mCenterX - (scaleWidth) / 2.0F);
        int top = (int)(this.mCenterY - (scaleHeight) / 2.0F);
        this.mImg.setBounds(left, top, left + (int)scaleWidth, top + (int)scaleHeight);
        // Alpha is reset to fully opaque on every scale change.
        this.mImg.setAlpha(Math.min((int) 255.0F, 255));
        this.mImg.invalidateSelf();
    }

    private float getX() {
        return this.x;
    }

    private void setX(float x) {
        this.x = x;
    }
}
