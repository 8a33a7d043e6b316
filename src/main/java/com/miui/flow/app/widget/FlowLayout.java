/*
 * Arranges child views in wrapping lines: rows that wrap downward when orientation is horizontal,
 * or columns that wrap rightward when it is vertical. onMeasure walks the children once and
 * decides where each line breaks: the child does not fit, layout_newLine is set, the per-line
 * child cap is reached, or the child is MATCH_PARENT along the main axis. For each child it
 * records the line number and the cross-axis size of that line in the child's LayoutParams.
 * Children needing a MATCH_PARENT size are measured again once this view's size is known. onLayout
 * reads the recorded values back, so it depends on the preceding measure pass, and it stops at the
 * first child marked beyond the line limit.
 */
package com.miui.flow.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.virtualsim.R;

import java.util.ArrayList;

/**
 * Lays out children in wrapping lines.
 * orientation: 0 = horizontal, 1 = vertical
 */
public class FlowLayout extends ViewGroup {

    /**
     * Values for orientation; onMeasure and onLayout test only for VERTICAL, so any other value
     * lays children out in rows.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation;
    /**
     * Upper bound on the number of lines; zero or less means unlimited (see exceedsMaxLines).
     * Children that would start a line past it are not laid out.
     */
    private int maxLines;
    /**
     * Upper bound on children per line; zero or less means unlimited. When a line already holds
     * this many children, the next child wraps.
     */
    private int maxLineNums;

    /**
     * Gap in pixels between neighbouring children along a row, and between columns in vertical
     * orientation.
     */
    private int horizontalSpacing = 0;
    /**
     * Gap in pixels between rows, and between neighbouring children inside a column in vertical
     * orientation.
     */
    private int verticalSpacing = 0;

    /**
     * Children collected during a measure pass that need a second measure with an exact size once
     * this view's size and their line sizes are known; cleared at the start of each pass.
     */
    private final ArrayList<View> matchParentChildren = new ArrayList<View>(1);

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs, defStyle, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads each FlowLayout styleable attribute with -1 as its default, and passes only
     * non-negative values to the setters. An absent attribute therefore keeps the field's default
     * of 0: horizontal, no line limit, no spacing. The TypedArray is recycled at the end as the
     * framework requires.
     */
    private void parseAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, defStyleRes);

        int value = typedArray.getInt(R.styleable.FlowLayout_android_orientation, -1);
        if (value >= 0) {
            setOrientation(value);
        }
        value = typedArray.getInt(R.styleable.FlowLayout_android_maxLines, -1);
        if (value >= 0) {
            setMaxLines(value);
        }
        value = typedArray.getInt(R.styleable.FlowLayout_maxLineNums, -1);
        if (value >= 0) {
            setMaxLineNums(value);
        }
        value = typedArray.getDimensionPixelOffset(R.styleable.FlowLayout_android_horizontalSpacing, -1);
        if (value >= 0) {
            setHorizontalSpacing(value);
        }
        value = typedArray.getDimensionPixelOffset(R.styleable.FlowLayout_android_verticalSpacing, -1);
        if (value >= 0) {
            setVerticalSpacing(value);
        }

        typedArray.recycle();
    }

    private int getSpacing(int lineIndex){
        if (orientation == HORIZONTAL) {
            return lineIndex > 0 ? verticalSpacing : 0;
        } else {
            return lineIndex > 0 ? horizontalSpacing : 0;
        }
    }

    private boolean exceedsMaxLines(int line) {
        return maxLines > 0 && line >= maxLines;
    }

    /**
     * Marks every child from start onward, visible or not, with lineIndex equal to maxLines.
     * exceedsMaxLines is then true for them, so the layout loops return on reaching the first of
     * them.
     */
    private void excludeChildrenFrom(int start) {
        final int count = getChildCount();
        for (int i = start; i < count; i++) {
            View child = getChildAt(i);
            FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) child.getLayoutParams();
            lp.lineIndex = maxLines;
        }
    }

    /**
     * Called with the count of children already on the current line; with maxLineNums 4, the fifth
     * child starts a new line.
     */
    private boolean exceedsMaxLineNums(int line){
        return maxLineNums > 0 && line >= maxLineNums;
    }

    /**
     * Writes the finished line's cross-axis size into lineSize of each visible child before
     * position i that carries the given line number. It walks backward and stops at the first
     * visible child of another line, so it relies on a line's children being contiguous in child
     * order, as the measure loops produce them. Passing getChildCount() covers the last line.
     */
    private void applyLineHeight(int i, int line, int lineHeight) {
        for (int j = i - 1; j >= 0; j--) {
            View child = getChildAt(j);
            FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (lp.lineIndex != line) {
                return;
            }
            lp.lineSize = lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == VERTICAL) {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        measureHorizontal(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Measures rows. lineWidth accumulates children plus spacing along the current row, lineHeight
     * keeps its tallest child with margins, lineIndex counts the row's children and lineNum the
     * rows closed so far. selfWidth ends as the widest row and selfHeight as the sum of row
     * heights and row gaps, both then padded.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec){
        int selfWidth = 0;
        int selfHeight = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        int lineIndex = 0;
        int lineNum = 0;

        int childState = 0;

        // When the width is not exact, the final width is unknown until all rows are measured, so
        // MATCH_PARENT-width children must be measured again afterwards.
        boolean allWrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;

        matchParentChildren.clear();

        final int sizeWidthFlow = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // First measure against the parent specs with no space used; MATCH_PARENT children are
            // corrected in the second pass below.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            FlowLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Collects the too-small flags of every measured child for resolveSizeAndState.
            childState = combineMeasuredStates(childState, child.getMeasuredState());

            // Ensure that the child fills out all available space
            boolean matchWidthLocally = allWrap && lp.width == LayoutParams.MATCH_PARENT;
            // MATCH_PARENT-height children are always re-measured, because they take the height of
            // their row, which is known only once the row is closed.
            boolean matchHeightLocally = lp.height == LayoutParams.MATCH_PARENT;
            if (matchWidthLocally || matchHeightLocally) {
                matchParentChildren.add(child);
            }

            // Children not MATCH_PARENT in width share rows; a MATCH_PARENT-width child takes a
            // row of its own in the else branch.
            if (lp.width != LayoutParams.MATCH_PARENT) {
                // Wraps before this child if the row is not empty and the child asked for a new
                // line, the row already holds maxLineNums children, or the child would overflow
                // the content width. Example: content width 300, lineWidth 200, horizontalSpacing
                // 10, child 100 wide without margins gives 200 + 10 + 100 = 310 > 300, so it
                // starts the next row. An empty row never wraps, so a child wider than the content
                // still gets a row.
                if (lineWidth != 0
                        && (lp.newLine || exceedsMaxLineNums(lineIndex) || lineWidth + horizontalSpacing + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin > sizeWidthFlow - getPaddingLeft() - getPaddingRight())) {
                    selfWidth = Math.max(selfWidth, lineWidth);
                    selfHeight += lineHeight + getSpacing(lineNum);

                    applyLineHeight(i, lineNum, lineHeight);
                    lineNum++;

                    // If the next row would pass maxLines, this child and all later ones are
                    // marked excluded and measuring stops; the row just closed is already counted.
                    if (exceedsMaxLines(lineNum)) {
                        excludeChildrenFrom(i);
                        break;
                    }

                    lineWidth = 0;

                    lineHeight = 0;

                    lineIndex = 0;
                } else if (lineWidth != 0) {
                    // Staying on the row: spacing is added only between children, never before the
                    // first.
                    lineWidth += horizontalSpacing;
                }

                // Records the row number that layoutHorizontal compares to detect a row change.
                lp.setLineIndex(lineNum, lineIndex);
                lineWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                lineIndex++;
            } else {
                // A MATCH_PARENT-width child first closes any pending row, then forms a row alone.
                if (lineWidth != 0) {
                    selfWidth = Math.max(selfWidth, lineWidth);
                    selfHeight += lineHeight + getSpacing(lineNum);

                    applyLineHeight(i, lineNum, lineHeight);
                    lineNum++;

                    if (exceedsMaxLines(lineNum)) {
                        excludeChildrenFrom(i);
                        break;
                    }

                    lineHeight = 0;

                    lineWidth = 0;

                    lineIndex = 0;
                }

                lp.setLineIndex(lineNum, lineIndex);
                selfWidth = Math.max(selfWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                selfHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + getSpacing(lineNum);
                // Its lineSize is its own height with margins, which is the exact height it gets
                // in the second pass if its height is also MATCH_PARENT.
                lp.lineSize = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                lineNum++;

                if (exceedsMaxLines(lineNum)) {
                    // Here the child itself fits, so exclusion starts at the next child.
                    excludeChildrenFrom(i + 1);
                    break;
                }

                lineHeight = 0;

                lineWidth = 0;

                lineIndex = 0;
            }
        }

        // Closes the last row, unless the loop broke on maxLines; in that case lineNum has reached
        // the limit and the pending row was already added.
        if (lineWidth != 0 && !exceedsMaxLines(lineNum)) {
            selfWidth = Math.max(selfWidth, lineWidth);
            selfHeight += lineHeight + getSpacing(lineNum);

            applyLineHeight(getChildCount(), lineNum, lineHeight);
        }

        selfWidth += getPaddingLeft() + getPaddingRight();
        selfHeight += getPaddingTop() + getPaddingBottom();

        // Content size plus padding, at least the suggested minimum, resolved against the specs;
        // the height gets the children's state bits shifted into the height position.
        setMeasuredDimension(resolveSizeAndState(Math.max(getSuggestedMinimumWidth(), selfWidth), widthMeasureSpec, childState),
                resolveSizeAndState(Math.max(getSuggestedMinimumHeight(), selfHeight), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        // Second pass, now that this view's size and each line's size are final.
        int l = matchParentChildren.size();
        if (l > 0) {
            for (int i = 0; i < l; i++) {
                View child = matchParentChildren.get(i);
                FlowLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidthMeasureSpec;
                int childHeightMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Exact width: the measured width minus padding and margins, never negative.
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Exact height: the recorded size of the child's row, which includes the
                    // margins of that row's tallest child. For example, a row 48 px tall gives a
                    // MATCH_PARENT-height child an exact height of 48.
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lp.lineSize), MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Mirror of measureHorizontal with the axes swapped: columns fill downward, lineHeight
     * accumulates children plus verticalSpacing, and lineWidth keeps the widest child.
     * applyLineHeight stores that column width in lineSize. selfHeight ends as the tallest column
     * and selfWidth as the sum of column widths and the gaps between columns.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = 0;
        int selfHeight = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        int lineIndex = 0;
        int lineNum = 0;

        int childState = 0;

        boolean allWrap = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        matchParentChildren.clear();

        final int sizeHeightFlow = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            FlowLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            childState = combineMeasuredStates(childState, child.getMeasuredState());

            // Ensure that the child fills out all available space
            boolean matchHeightLocally = allWrap && lp.height == LayoutParams.MATCH_PARENT;
            boolean matchWidthLocally = lp.width == LayoutParams.MATCH_PARENT;
            if (matchHeightLocally || matchWidthLocally) {
                matchParentChildren.add(child);
            }

            if (lp.height != LayoutParams.MATCH_PARENT) {
                // Wraps to a new column on newLine, on the per-column cap, or when the child would
                // overflow the content height. Example: content height 400, lineHeight 350,
                // verticalSpacing 10, child 60 tall gives 420 > 400, so it opens the next column.
                if (lineHeight != 0
                        && (lp.newLine || exceedsMaxLineNums(lineIndex) || lineHeight + verticalSpacing + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin > sizeHeightFlow - getPaddingTop() - getPaddingBottom())) {
                    selfHeight = Math.max(selfHeight, lineHeight);
                    selfWidth += lineWidth + getSpacing(lineNum);

                    applyLineHeight(i, lineNum, lineWidth);
                    lineNum++;

                    if (exceedsMaxLines(lineNum)) {
                        excludeChildrenFrom(i);
                        break;
                    }

                    lineWidth = 0;

                    lineHeight = 0;

                    lineIndex = 0;
                } else if (lineHeight != 0) {
                    lineHeight += verticalSpacing;
                }

                lp.setLineIndex(lineNum, lineIndex);
                lineWidth = Math.max(lineWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                lineHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                lineIndex++;
            } else {
                // A MATCH_PARENT-height child takes a column of its own after closing any pending
                // one.
                if (lineHeight != 0) {
                    selfHeight = Math.max(selfHeight, lineHeight);
                    selfWidth += lineWidth + getSpacing(lineNum);

                    applyLineHeight(i, lineNum, lineWidth);
                    lineNum++;

                    if (exceedsMaxLines(lineNum)) {
                        excludeChildrenFrom(i);
                        break;
                    }

                    lineWidth = 0;

                    lineHeight = 0;

                    lineIndex = 0;
                }

                lp.setLineIndex(lineNum, lineIndex);
                selfHeight = Math.max(selfHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                selfWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getSpacing(lineNum);
                lp.lineSize = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                lineNum++;

                if (exceedsMaxLines(lineNum)) {
                    excludeChildrenFrom(i + 1);
                    break;
                }

                lineWidth = 0;

                lineHeight = 0;

                lineIndex = 0;
            }
        }

        // Closes the last column unless the loop already stopped at the line limit.
        if (lineHeight != 0 && !exceedsMaxLines(lineNum)) {
            selfHeight = Math.max(selfHeight, lineHeight);
            selfWidth += lineWidth + getSpacing(lineNum);

            applyLineHeight(getChildCount(), lineNum, lineWidth);
        }

        selfWidth += getPaddingLeft() + getPaddingRight();
        selfHeight += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(Math.max(selfWidth, getSuggestedMinimumWidth()), widthMeasureSpec, childState),
                resolveSizeAndState(Math.max(selfHeight, getSuggestedMinimumHeight()), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        int l = matchParentChildren.size();
        if (l > 0) {
            for (int i = 0; i < l; i++) {
                View child = matchParentChildren.get(i);
                FlowLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidthMeasureSpec;
                int childHeightMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Exact width equals the column width recorded for the child.
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lp.lineSize), MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Exact height: measured height minus padding and margins, at least 0.
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Only the width of the assigned bounds is used, for right-to-left mirroring; child positions
     * are relative to this view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (orientation == VERTICAL) {
            layoutVertical(left, right);
            return;
        }

        layoutHorizontal(left, right);
    }

    /**
     * Places children row by row from the values stored during measure: lineTop is the top of the
     * current row, lineHeight its recorded size, and lineWidth the distance already used along it.
     */
    private void layoutHorizontal(int left, int right){
        final boolean isLayoutRtl;
        // Layout direction exists from API 17; older versions always lay out left to right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            isLayoutRtl = false;
        }

        int childLeft;
        int childTop;

        int lineWidth = 0;
        int lineHeight = 0;
        int lineNum = 0;
        int lineTop = 0;

        final int count = getChildCount();

        final int paddingLeft = getPaddingLeft();
        final int rightEdge = right - left - getPaddingRight();
        final int paddingTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Exclusion always runs to the end of the child list, so nothing after the first
            // excluded child is placed.
            if (exceedsMaxLines(lp.lineIndex)) {
                return;
            }

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // A changed row number moves lineTop past the previous row and its gap; measure
            // numbers rows consecutively, so stepping by one stays in step.
            if (lineNum != lp.lineIndex) {
                lineTop += lineHeight + getSpacing(lp.lineIndex);
                lineNum += 1;
                lineWidth = 0;
            }

            lineHeight = lp.lineSize;

            childLeft = paddingLeft + lineWidth + lp.leftMargin;

            // Cross-axis placement inside the row. ALIGN_END sets the bottom margin on the row's
            // bottom, ALIGN_CENTER centres the child with its margins, and any other value places
            // it under its top margin. Example: row 60 tall, child 20 tall, no margins gives an
            // offset of 40 for END, 20 for CENTER and 0 for START.
            switch (lp.alignment) {
                case LayoutParams.ALIGN_END:
                    childTop = paddingTop + lineTop + lineHeight - lp.bottomMargin - height;
                    break;
                case LayoutParams.ALIGN_CENTER:
                    childTop = paddingTop + lineTop + (lineHeight - height + lp.topMargin - lp.bottomMargin) / 2;
                    break;
                default:
                    childTop = paddingTop + lineTop + lp.topMargin;
                    break;
            }

            // Mirrors the position across the content area. Example: 300 px wide with 10 px
            // padding each side, a first child 50 wide at left 10 moves to 10 + 290 - 10 - 50 =
            // 240, ending at 290, the right content edge.
            if (isLayoutRtl) {
                childLeft = paddingLeft + rightEdge - childLeft - width;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);

            lineWidth += width + lp.leftMargin + lp.rightMargin + horizontalSpacing;
        }
    }

    /**
     * Places children column by column: lineLeft is the left of the current column, lineWidth its
     * recorded width, and lineHeight the distance already used down it.
     */
    private void layoutVertical(int left, int right){
        final boolean isLayoutRtl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            isLayoutRtl = false;
        }

        int childLeft;
        int childTop;

        int lineHeight = 0;
        int lineWidth = 0;
        int lineNum = 0;
        int lineLeft = 0;

        final int count = getChildCount();

        final int paddingLeft = getPaddingLeft();
        final int rightEdge = right - left - getPaddingRight();
        final int paddingTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (exceedsMaxLines(lp.lineIndex)) {
                return;
            }

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Unlike the row loop, the column number is copied from the child rather than stepped.
            if (lp.lineIndex != lineNum) {
                lineNum = lp.lineIndex;
                lineLeft += lineWidth + getSpacing(lp.lineIndex);
                lineHeight = 0;
            }

            lineWidth = lp.lineSize;

            childTop = paddingTop + lineHeight + lp.topMargin;

            // ALIGN_END puts the child against the column's right side, ALIGN_CENTER centres it,
            // and any other value uses the left margin.
            switch (lp.alignment) {
                case LayoutParams.ALIGN_END:
                    childLeft = paddingLeft + lineLeft + lineWidth - lp.rightMargin - width;
                    break;
                case LayoutParams.ALIGN_CENTER:
                    childLeft = paddingLeft + lineLeft + (lineWidth - width + lp.leftMargin - lp.rightMargin) / 2;
                    break;
                default:
                    childLeft = paddingLeft + lineLeft + lp.leftMargin;
                    break;
            }

            // Mirroring applies to the whole column arrangement, so the first column ends at the
            // right content edge.
            if (isLayoutRtl) {
                childLeft = paddingLeft + rightEdge - childLeft - width;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);

            lineHeight += height + lp.topMargin + lp.bottomMargin + verticalSpacing;
        }
    }

    /**
     * The setters store values without validation and request a new layout only when the value
     * changes.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Zero or less removes the line limit.
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * Zero or less removes the per-line limit.
     */
    public void setMaxLineNums(int maxLineNums) {
        if (this.maxLineNums != maxLineNums) {
            this.maxLineNums = maxLineNums;
            requestLayout();
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int spacing) {
        if (verticalSpacing != spacing) {
            verticalSpacing = spacing;
            requestLayout();
        }
    }

    /**
     * Returning false for other types makes ViewGroup convert them through
     * generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps as much as the source type carries: newLine and margins from a
     * FlowLayout.LayoutParams, margins from MarginLayoutParams, and only width and height
     * otherwise.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout.LayoutParams
                ? new FlowLayout.LayoutParams((FlowLayout.LayoutParams) p) : p instanceof MarginLayoutParams
                ? new FlowLayout.LayoutParams((MarginLayoutParams) p)
                : new FlowLayout.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Per-child settings read from layout XML, plus values the measure pass writes: lineIndex is
     * the child's line number and lineSize the cross-axis size of that line.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Values for alignment; a value other than ALIGN_END or ALIGN_CENTER is placed like
         * ALIGN_START.
         */
        static final int ALIGN_START = 0;
        static final int ALIGN_END = 1;
        static final int ALIGN_CENTER = 2;
        /**
         * Forces this child to begin a new line unless the current line is still empty.
         */
        public boolean newLine;
        public int alignment;
        private int lineIndex;
        private int lineSize;

        /**
         * newLine defaults to false and alignment to ALIGN_START when absent.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            newLine = typedArray.getBoolean(R.styleable.FlowLayout_Layout_layout_newLine, false);
            alignment = typedArray.getInt(R.styleable.FlowLayout_Layout_layout_alignment, ALIGN_START);
            typedArray.recycle();
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, boolean newLine) {
            super(w, h);
            this.newLine = newLine;
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(FlowLayout.LayoutParams source) {
            super(source);

            newLine = source.newLine;
        }

        /**
         * Records the line number that the layout loops compare.
         */
        void setLineIndex(int line, int index) {
            lineIndex = line;
        }
    }
}
