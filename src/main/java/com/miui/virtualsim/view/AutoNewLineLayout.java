/*
 * ViewGroup that places children left to right and wraps to a new line when the next child would
 * pass the width minus horizontal padding. onMeasure walks the children to total the height and
 * find the widest line, and onLayout repeats a similar walk to position them. Both walks skip GONE
 * children, add the horizontal spacing between items on a line and add the vertical spacing
 * between lines. Margins are counted in both passes, so every LayoutParams factory returns
 * MarginLayoutParams, which the casts in both walks depend on.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.virtualsim.R;

public class AutoNewLineLayout extends ViewGroup {
    /**
     * Read in pixels from android:horizontalSpacing and android:verticalSpacing; kept as floats
     * and truncated to int each time they are added.
     */
    protected float horizontalSpacing;
    protected float verticalSpacing;

    public AutoNewLineLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoNewLineLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Both spacings default to 0 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AutoNewLineLayout);
        this.horizontalSpacing = typedArray.getDimension(R.styleable.AutoNewLineLayout_android_horizontalSpacing, 0.0f);
        this.verticalSpacing = typedArray.getDimension(R.styleable.AutoNewLineLayout_android_verticalSpacing, 0.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the base class record a provisional size; setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        int lineHeight = 0;
        int totalHeight = 0;
        int maxWidth = 0;
        int lineWidth = 0;
        // Counts the children on the current line; lineWidth and lineHeight hold that line's
        // running width and tallest height.
        int lineCount = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still closes out the running line, because otherwise only the
                // last visible child would add the final line to the totals.
                if (index == childCount - 1) {
                    totalHeight += lineHeight;
                    maxWidth = Math.max(maxWidth, lineWidth);
                }
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                int newLineWidth = lineWidth + childWidth;
                float newLineWidthFloat = newLineWidth;
                if ((lineCount > 0 ? this.horizontalSpacing : 0.0f) + newLineWidthFloat > widthSize - getPaddingLeft() - getPaddingRight()) {
                    // Child does not fit: it starts a new line
                    maxWidth = Math.max(maxWidth, lineWidth);
                    // The finished line's height plus vertical spacing is added to the total.
                    // childWidth and childHeight stay the child's own size and become the new
                    // line's values below.
                    totalHeight = (int) (totalHeight + (lineHeight + verticalSpacing));
                    lineCount = 0;
                } else {
                    if (lineCount > 0) {
                        newLineWidth = (int) (newLineWidthFloat + horizontalSpacing);
                    }
                    // When the child fits, childWidth and childHeight are reused to hold the grown
                    // line width and line height, so the shared code after the branch stores them
                    // as the line's state.
                    childWidth = newLineWidth;
                    childHeight = Math.max(lineHeight, childHeight);
                }
                // Only the last child adds its line to the totals, so the final line's height is
                // counted exactly once here.
                if (index == childCount - 1) {
                    maxWidth = Math.max(childWidth, maxWidth);
                    totalHeight += childHeight;
                }
                lineCount++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            }
        }
        int measuredWidth;
        // Only an exact spec keeps the parent's size; otherwise content plus padding is reported.
        if (widthMeasureSpecMode != MeasureSpec.EXACTLY) {
            measuredWidth = maxWidth + getPaddingLeft() + getPaddingRight();
        } else {
            measuredWidth = widthSize;
        }
        int measuredHeight;
        if (heightMeasureSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int childX = getPaddingLeft();
        int childY = getPaddingTop();
        int childCount = getChildCount();
        int maxHeight = 0;
        int lineCount = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();
                int measuredWidth = marginLayoutParams.leftMargin + child.getMeasuredWidth() + marginLayoutParams.rightMargin;
                // Wraps when the child plus right padding would pass the view's width. The next
                // line starts at the left padding, below the tallest child of the finished line
                // plus vertical spacing.
                if ((childX + measuredWidth) + getPaddingRight() > width) {
                    childY = (int) (childY + (maxHeight + verticalSpacing));
                    lineCount = 0;
                    childX = getPaddingLeft();
                    maxHeight = 0;
                }
                // The child's rectangle is offset by its left and top margins, while childX and
                // childY track the outer margin box.
                child.layout(marginLayoutParams.leftMargin + childX, marginLayoutParams.topMargin + childY, marginLayoutParams.leftMargin + childX + child.getMeasuredWidth(), marginLayoutParams.topMargin + childY + child.getMeasuredHeight());
                childX += measuredWidth;
                int usedHeight = marginLayoutParams.topMargin + child.getMeasuredHeight() + marginLayoutParams.bottomMargin;
                // Spacing is added after a child unless the number of children already placed on
                // this line equals childCount - 1.
                if (lineCount != childCount - 1) {
                    childX = (int) (horizontalSpacing + childX);
                }
                lineCount++;
                maxHeight = Math.max(maxHeight, usedHeight);
            }
        }
    }

    /**
     * All three factories return MarginLayoutParams so that every child's params can be cast in
     * onMeasure and onLayout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new MarginLayoutParams(getContext(), attributeSet);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        return new MarginLayoutParams(layoutParams);
    }
}
