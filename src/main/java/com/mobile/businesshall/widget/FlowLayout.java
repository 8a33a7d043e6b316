/*
 * Lays children out in rows (horizontal orientation) or columns (vertical) that wrap when the next
 * child would pass the available main-axis space, when a child sets newLine, when a line already
 * holds the per-line child limit, or when a child is MATCH_PARENT along the main axis. onMeasure
 * measures each visible child, gives it a line and a slot, and writes the line's cross-axis
 * thickness onto its LayoutParams once that line closes. It then sizes the layout from the longest
 * line plus the summed line thicknesses and gaps, and remeasures MATCH_PARENT children against
 * those results. onLayout places children using the line numbers and thicknesses stored by
 * measure, so it depends on a measure pass having run first. An optional line cap stops both
 * passes at the first child past the limit.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.businesshall.R;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {
    private static final String TAG = "FlowLayout";

    /**
     * Values for setOrientation; onMeasure and onLayout test only for VERTICAL, so any other value
     * lays children out in rows.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Gap between neighbours inside a row, and between columns in vertical orientation; 0 unless
     * set.
     */
    private int mHorizontalSpacing = 0;
    /**
     * Gap between rows in horizontal orientation, and between children stacked in a column in
     * vertical orientation.
     */
    private int mVerticalSpacing = 0;

    /**
     * Defaults to 0, which is HORIZONTAL.
     */
    private int mOrientation;
    /**
     * Cap on the number of lines; zero or negative means no cap. Children that would start past
     * the cap add nothing to the measured size and are not laid out.
     */
    private int mMaxLines;
    /**
     * Cap on children per line; once a line holds this many, the next child wraps. Zero or
     * negative means no cap.
     */
    private int mMaxLineNums;
    /**
     * Children that need a second measure once this layout's own size and line thicknesses are
     * known; cleared and refilled on each measure pass.
     */
    private final ArrayList<View> mMatchParentChildren = new ArrayList<>(1);

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors delegate here, so XML attributes are applied on every
     * inflation path.
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each attribute is read with -1 as the absent marker, so only non-negative values reach the
     * setters; absent or negative values keep the field defaults of horizontal orientation, no
     * caps and zero spacing.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, defStyleRes);
        int index = ta.getInt(R.styleable.FlowLayout_android_orientation, -1);
        if (index >= 0) {
            setOrientation(index);
        }
        index = ta.getInt(R.styleable.FlowLayout_android_maxLines, -1);
        if (index >= 0) {
            setMaxLines(index);
        }
        index = ta.getInt(R.styleable.FlowLayout_maxLineNums, -1);
        if (index >= 0) {
            setMaxLineNums(index);
        }
        index = ta.getDimensionPixelOffset(R.styleable.FlowLayout_android_horizontalSpacing, -1);
        if (index >= 0) {
            setHorizontalSpacing(index);
        }

        index = ta.getDimensionPixelOffset(R.styleable.FlowLayout_android_verticalSpacing, -1);
        if (index >= 0) {
            setVerticalSpacing(index);
        }
        // The TypedArray must not be read after this call.
        ta.recycle();
    }

    private int getLineSpacingBefore(int line) {
        if (mOrientation == HORIZONTAL) {
            return line > 0 ? mVerticalSpacing : 0;
        } else {
            return line > 0 ? mHorizontalSpacing : 0;
        }
    }

    private boolean isMatchLines(int line) {
        return mMaxLines > 0 && line >= mMaxLines;
    }

    /**
     * Marks every child from startIndex on, GONE ones included, as being on line mMaxLines, the
     * first line past the cap. The layout pass stops at the first visible child with that line, so
     * children this measure never reached are not placed from line data written by an earlier
     * measure.
     */
    private void resetLayoutParamsAfter(int startIndex) {
        int count = getChildCount();
        for (int i = startIndex; i < count; i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).line = mMaxLines;
        }
    }

    /**
     * lineCount is the number of children already in the current line; with mMaxLineNums 3, the
     * fourth child starts a new line.
     */
    private boolean isMatchLineNum(int lineCount) {
        return mMaxLineNums > 0 && lineCount >= mMaxLineNums;
    }

    /**
     * Walks backwards from index - 1, skipping GONE children, writing length as lineLength on each
     * child whose line equals line, and stops at the first visible child on another line. A line's
     * thickness is known only once the line closes, so it is written onto the line's members
     * afterwards; passing getChildCount() as index covers the final line.
     */
    private void setLineLengthBeforeChildAt(int index, int line, int length) {
        for (int i = index - 1; i >= 0; --i) {
            View v = getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (v.getVisibility() == GONE) {
                continue;
            }
            if (lp.line != line) {
                return;
            }
            lp.lineLength = length;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == VERTICAL) {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Row pass. It sums each child's width, margins and spacing along the current row and wraps
     * when needed; a row's height is its tallest child plus vertical margins. Example: with 300 px
     * of content width and spacing 8, children 120 and 150 wide share a row (120 + 8 + 150 = 278),
     * and a 40 px child wraps because 278 + 8 + 40 = 326 exceeds 300.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        // See how big we are allowed to be.
        // Padding and margins will be removed from the available size for child

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // True for AT_MOST and UNSPECIFIED; only then is a MATCH_PARENT width unresolved in the
        // first measure.
        final boolean widthSpecified = (widthMode != MeasureSpec.EXACTLY); // 是否需要测量所有子View
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();

        //移除之前保存的需要再次测量对View列表
        mMatchParentChildren.clear();

        // Widest row so far, margins and spacing included; it becomes the content width.
        int maxLength = 0;      // 重点维护项
        int childState = 0;     // 重点维护项

        // Width used by the open row; zero means the row is empty, which the wrap and final-row
        // checks rely on.
        int currentLength = 0;  // 重点维护项
        // Sum of the heights of rows already closed.
        int paddingLength = 0;  // 重点维护项

        int childHeight = 0;
        int currentLineNumInLine = 0;               //表示行内列数
        int lineLength = 0;                         //表示行长度（恒等于行内最大view的高/宽）
        int brotherVerticalPadding = 0;             //表示行间距离

        // Index of the open row; each time a row closes it is incremented.
        int lineNum = 0;
        // Measure children
        View child;
        LayoutParams lp;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // 对 Visibility 为 GONE 的 View 不做分行处理以及测量
                continue;
            }

            // The first measure uses the parent's own specs with nothing marked as used, so a
            // child's place in its row does not constrain its size.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            lp = (LayoutParams) child.getLayoutParams();
            final int childMeasuredState = child.getMeasuredState();

            // Merges the children's too-small flags so the final size can report them upward.
            childState = combineMeasuredStates(childState, childMeasuredState);

            // Account for the margin in the child's maximum possible size, if matching parent height or width
            if ((widthSpecified && lp.width == LayoutParams.MATCH_PARENT)
                    || (lp.height == LayoutParams.MATCH_PARENT)) {
                // These cannot get their final size yet: MATCH_PARENT width depends on this
                // layout's final width when that width is not exact, and MATCH_PARENT height fills
                // its row, whose height is known only after the row closes.
                mMatchParentChildren.add(child);
            }

            // A MATCH_PARENT-width child always takes a row of its own: any open row is closed
            // first, then the child's row is closed straight away.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                //针对MATCH_PARENT，须换行
                if (currentLength != 0) {
                    maxLength = Math.max(maxLength, currentLength);
                    brotherVerticalPadding += getLineSpacingBefore(lineNum);
                    paddingLength += lineLength;
                    lineNum++;
                    // Writes the height of the row just closed, lineNum - 1, onto its children.
                    setLineLengthBeforeChildAt(i, lineNum - 1, lineLength);

                    if (isMatchLines(lineNum)) {
                        // The cap is reached with the open row, so this child and every later one
                        // fall past it.
                        resetLayoutParamsAfter(i);
                        break;
                    }

                    currentLineNumInLine = 0;
                    currentLength = 0;
                    lineLength = 0;
                }
                lp.setLineAndLineNum(lineNum, currentLineNumInLine++);

                // The child fills its row alone, so its own width and margins count toward the
                // content width.
                maxLength = Math.max(maxLength, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                brotherVerticalPadding += getLineSpacingBefore(lineNum);
                paddingLength += childHeight;
                // Its row height is its own height, so it is stored directly instead of through
                // setLineLengthBeforeChildAt.
                lp.lineLength = childHeight;
                lineNum++;

                if (isMatchLines(lineNum)) {
                    // i + 1 because this child did fit into the last allowed row; only the
                    // children after it are cut.
                    resetLayoutParamsAfter(i + 1);
                    break;
                }

                currentLineNumInLine = 0;
                currentLength = 0;
                lineLength = 0;

            } else {
                int nextLength = currentLength;

                // Only a non-empty row can wrap, so a row's first child stays put even when wider
                // than the content width. A row wraps when the child sets newLine, when the row
                // already holds mMaxLineNums children, or when spacing plus the child's width and
                // margins would pass the content width.
                if (nextLength != 0 && (lp.newLine || isMatchLineNum(currentLineNumInLine)
                        || nextLength + mHorizontalSpacing + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                        > maxWidth - getPaddingLeft() - getPaddingRight())) {
                    //变更重点维护项
                    maxLength = Math.max(maxLength, nextLength);
                    // The new row starts empty, so no leading spacing goes before this child.
                    nextLength = 0;
                    brotherVerticalPadding += getLineSpacingBefore(lineNum);
                    paddingLength += lineLength;
                    lineNum++;
                    setLineLengthBeforeChildAt(i, lineNum - 1, lineLength);

                    if (isMatchLines(lineNum)) {
                        // The break leaves currentLength holding the row just closed, which the
                        // final-row check below must not count a second time.
                        resetLayoutParamsAfter(i);
                        break;
                    }
                    currentLineNumInLine = 0;
                    lineLength = 0;
                } else if (nextLength != 0) {
                    // Spacing only goes between neighbours in a row, never before the first one.
                    nextLength += mHorizontalSpacing;
                }

                lp.setLineAndLineNum(lineNum, currentLineNumInLine++);

                nextLength += (child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                currentLength = nextLength;
                // The row height grows to its tallest child.
                lineLength = Math.max(lineLength, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            //当View在循环中不出现换行情况下，currentLineNumInLine由一叠加，在换行时变0
            //lineLength由‘0’开始，在换行时由临时变量设置回‘0’
            //currentLength在不出现换行的情况下是叠加，出现换行的情况下为‘0’再叠加
            //maxLength由‘0’开始，在换行时做保存
            //paddingLength与brotherVerticalPadding在换行时开始做保存，会在当前及下一个View上去处理最新行的高度

        }

        //行数超出maxLine, maxLength判断已经在换行中处理
        if (currentLength != 0 && !isMatchLines(lineNum)) {
            // Closes the last row unless the loop stopped at the cap, where currentLength still
            // holds a row already counted.
            maxLength = Math.max(maxLength, currentLength);
            //最后一行处理
            paddingLength += lineLength;
            brotherVerticalPadding += getLineSpacingBefore(lineNum);
            setLineLengthBeforeChildAt(getChildCount(), lineNum, lineLength);
        }

        // Example: rows 40 and 30 tall with vertical spacing 6 and no padding give 40 + 30 + 6 =
        // 76.
        final int longSide = paddingLength + brotherVerticalPadding + getPaddingTop() + getPaddingBottom();
        int shortSide = maxLength + getPaddingLeft() + getPaddingRight();

        // Check against our minimum width and height
        shortSide = Math.max(shortSide, getSuggestedMinimumWidth());

        // resolveSizeAndState clamps each wanted size to its spec and sets the too-small bit when
        // it exceeds an AT_MOST limit; the merged child state is shifted into the height field for
        // the height.
        setMeasuredDimension(resolveSizeAndState(shortSide, widthMeasureSpec, childState),
                resolveSizeAndState(Math.max(getSuggestedMinimumHeight(), longSide), heightMeasureSpec, (childState << MEASURED_HEIGHT_STATE_SHIFT)));

        // Runs after setMeasuredDimension so that getMeasuredWidth() below is this layout's final
        // width.
        final int matchCount = mMatchParentChildren.size();
        if (matchCount > 0) {
            for (int i = 0; i < matchCount; i++) {
                final View v = mMatchParentChildren.get(i);
                lp = (LayoutParams) v.getLayoutParams();
                final int childWidthMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Fills the content width less the child's own margins, clamped at 0.
                    final int shortSideMax = Math.max(0,
                            getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin);
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(shortSideMax, MeasureSpec.EXACTLY);
                } else {
                    // A dimension that is not MATCH_PARENT is derived from the parent spec again,
                    // as in a normal measure.
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                            lp.width);
                }

                final int childHeightMeasureSpec;
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Fills only its own row's height, written during the first pass, not the
                    // whole layout's height.
                    final int longSideMax = Math.max(0, lp.lineLength);
                    childHeightMeasureSpec = MeasureSpec
                            .makeMeasureSpec(longSideMax, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }

                v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Mirror of measureHorizontal with the axes swapped: children stack downwards, wrap against
     * the content height, and a column's thickness is its widest child. Columns sit side by side
     * with horizontal spacing between them, while children inside a column use vertical spacing. A
     * MATCH_PARENT-height child takes a column of its own; in the second pass MATCH_PARENT width
     * fills its column's width and MATCH_PARENT height fills the layout's content height.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        // See how big we are allowed to be.
        // Padding and margins will be removed from the available size for child
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // True for AT_MOST and UNSPECIFIED, when a MATCH_PARENT height cannot be resolved in the
        // first measure.
        final boolean heightSpecified = (heightMode != MeasureSpec.EXACTLY); // 是否需要测量所有子View
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();

        mMatchParentChildren.clear();

        int maxLength = 0;      // 重点维护项
        int childState = 0;     // 重点维护项

        // Height used by the open column; zero means the column is empty.
        int currentLength = 0;  // 重点维护项
        int paddingLength = 0;  // 重点维护项

        int childWidth = 0;

        int currentLineNumInLine = 0;               //表示行内列数
        int lineLength = 0;                         //表示行长度（恒等于行内最大view的宽）
        // In this orientation this sums the horizontal gaps between columns, as returned by
        // getLineSpacingBefore.
        int brotherVerticalPadding = 0;             //表示行间距离

        int lineNum = 0;
        // Measure children
        View child;
        LayoutParams lp;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // 对 Visibility 为 GONE 的 View 不做分行处理以及测量
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            lp = (LayoutParams) child.getLayoutParams();
            final int childMeasuredState = child.getMeasuredState();

            childState = combineMeasuredStates(childState, childMeasuredState);

            // Account for the margin in the child's maximum possible size, if matching parent height or width
            if ((heightSpecified && lp.height == LayoutParams.MATCH_PARENT)
                    || (lp.width == LayoutParams.MATCH_PARENT)) {
                mMatchParentChildren.add(child);
            }

            if (lp.height == LayoutParams.MATCH_PARENT) {
                //针对MATCH_PARENT，须换行
                if (currentLength != 0) {
                    maxLength = Math.max(maxLength, currentLength);
                    brotherVerticalPadding += getLineSpacingBefore(lineNum);
                    paddingLength += lineLength;
                    lineNum++;
                    setLineLengthBeforeChildAt(i, lineNum - 1, lineLength);

                    if (isMatchLines(lineNum)) {
                        resetLayoutParamsAfter(i);
                        break;
                    }

                    currentLineNumInLine = 0;
                    currentLength = 0;
                    lineLength = 0;
                }
                lp.setLineAndLineNum(lineNum, currentLineNumInLine++);

                maxLength = Math.max(maxLength, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                brotherVerticalPadding += getLineSpacingBefore(lineNum);
                paddingLength += childWidth;
                lp.lineLength = childWidth;
                lineNum++;

                if (isMatchLines(lineNum)) {
                    resetLayoutParamsAfter(i + 1);
                    break;
                }

                currentLineNumInLine = 0;
                currentLength = 0;
                lineLength = 0;

            } else {
                int nextLength = currentLength;

                // Same wrap rules as in rows, tested against the content height with vertical
                // spacing.
                if (nextLength != 0 && (lp.newLine || isMatchLineNum(currentLineNumInLine)
                        || nextLength + mVerticalSpacing + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        > maxHeight - getPaddingTop() - getPaddingBottom())) {
                    //变更重点维护项
                    maxLength = Math.max(maxLength, nextLength);
                    nextLength = 0;
                    brotherVerticalPadding += getLineSpacingBefore(lineNum);
                    paddingLength += lineLength;
                    lineNum++;
                    setLineLengthBeforeChildAt(i, lineNum - 1, lineLength);

                    if (isMatchLines(lineNum)) {
                        // As in rows, the break leaves currentLength holding a column already
                        // counted.
                        resetLayoutParamsAfter(i);
                        break;
                    }
                    currentLineNumInLine = 0;
                    lineLength = 0;
                } else if (nextLength != 0) {
                    nextLength += mVerticalSpacing;
                }

                lp.setLineAndLineNum(lineNum, currentLineNumInLine++);

                nextLength += (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                currentLength = nextLength;
                lineLength = Math.max(lineLength, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }

            //当View在循环中不出现换行情况下，currentLineNumInLine由一叠加，在换行时变0
            //lineLength由‘0’开始，在换行时由临时变量设置回‘0’
            //currentLength在不出现换行的情况下是叠加，出现换行的情况下为‘0’再叠加
            //maxLength由‘0’开始，在换行时做保存
            //paddingLength与brotherVerticalPadding在换行时开始做保存，会在当前及下一个View上去处理最新行的高度

        }

        //行数超出maxLine, maxLength判断已经在换行中处理
        if (currentLength != 0 && !isMatchLines(lineNum)) {
            // Closes the last column unless the loop stopped at the cap.
            maxLength = Math.max(maxLength, currentLength);
            //最后一行处理
            paddingLength += lineLength;
            brotherVerticalPadding += getLineSpacingBefore(lineNum);
            setLineLengthBeforeChildAt(getChildCount(), lineNum, lineLength);
        }


        // Width is the summed column widths plus the gaps between columns; height is the tallest
        // column.
        final int shortSide = paddingLength + brotherVerticalPadding + getPaddingLeft() + getPaddingRight();
        int longSide = maxLength + getPaddingTop() + getPaddingBottom();

        // Check against our minimum width and height
        longSide = Math.max(longSide, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSizeAndState(Math.max(shortSide, getSuggestedMinimumWidth()), widthMeasureSpec, childState),
                resolveSizeAndState(Math.max(longSide, getSuggestedMinimumHeight()), heightMeasureSpec, (childState << MEASURED_HEIGHT_STATE_SHIFT)));

        final int matchCount = mMatchParentChildren.size();
        if (matchCount > 0) {
            for (int i = 0; i < matchCount; i++) {
                final View v = mMatchParentChildren.get(i);
                lp = (LayoutParams) v.getLayoutParams();
                final int childWidthMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Fills its column's width, written during the first pass.
                    final int shortSideMax = Math.max(0, lp.lineLength);
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(shortSideMax, MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                            lp.width);
                }

                final int childHeightMeasureSpec;
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Fills the content height less the child's own margins, clamped at 0;
                    // getMeasuredHeight() is final here.
                    final int longSideMax = Math.max(0,
                            getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin);
                    childHeightMeasureSpec = MeasureSpec
                            .makeMeasureSpec(longSideMax, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }

                v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mOrientation == VERTICAL) {
            layoutVertical(l, t, r, b);
        } else {
            layoutHorizontal(l, t, r, b);
        }
    }

    /**
     * Places rows top to bottom from the line numbers and row heights stored by measure. Each
     * child starts at the running x offset of its row and is aligned to the row's top, centre or
     * bottom by its alignment.
     */
    private void layoutHorizontal(int l, int t, int r, int b) {
        // 判断是否是从右到左的文字方式 (Right to left)
        boolean isLayoutRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (getLayoutDirection() == LAYOUT_DIRECTION_RTL);

        int childLeft;
        int childTop;
        int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        // Right edge of the content area in local coordinates, used for RTL mirroring.
        int width = r - l - getPaddingRight();
        int paddingTop = getPaddingTop();
        int currentLine = 0;
        // Offset of the current row below the content top: earlier row heights plus the gaps
        // between them.
        int currentTotalPaddingLength = 0;
        int currentLineLength = 0;
        int currentLength = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lps = (LayoutParams) child.getLayoutParams();
            // Children past the cap were all marked by resetLayoutParamsAfter, so everything from
            // here on is skipped.
            if (isMatchLines(lps.line)) {
                break;
            }
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // Measure numbers rows consecutively over visible children, so stepping currentLine by
            // one keeps it equal to lps.line.
            if (currentLine != lps.line) {
                // currentLineLength still holds the previous row's height at this point.
                currentTotalPaddingLength += currentLineLength + getLineSpacingBefore(lps.line);
                currentLine++;
                currentLength = 0;
            }
            currentLineLength = lps.lineLength;
            childLeft = paddingLeft + currentLength + lps.leftMargin;
            switch (lps.alignment) {
                case LayoutParams.ALIGNMENT_END:
                    // The bottom margin edge is placed on the row's bottom.
                    childTop = paddingTop + currentTotalPaddingLength + currentLineLength - lps.bottomMargin - childHeight;
                    break;
                case LayoutParams.ALIGNMENT_CENTER:
                    // Example: a row 40 tall and a child 20 tall with no margins gives an offset
                    // of (40 - 20) / 2 = 10; unequal top and bottom margins shift it by half their
                    // difference.
                    childTop = paddingTop + currentTotalPaddingLength
                            + (currentLineLength - childHeight + lps.topMargin - lps.bottomMargin) / 2;
                    break;
                default:
                    childTop = paddingTop + currentTotalPaddingLength + lps.topMargin;
                    break;
            }
            if (isLayoutRtl) {
                // Mirrors across the content area: with left padding 10 and width 310, a 50 px
                // child at x 10 moves to 260, so its right edge meets the content's right edge.
                childLeft = paddingLeft + width - childLeft - childWidth;
            }

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // Spacing is added after every child; a new row resets currentLength, so the trailing
            // spacing of a row is never used.
            currentLength += childWidth + lps.leftMargin + lps.rightMargin + mHorizontalSpacing;
        }
    }

    /**
     * Mirror of layoutHorizontal: columns run left to right with children stacked from the top,
     * and alignment acts horizontally within the column's width. In RTL the column positions are
     * mirrored too, so the first column lands on the right.
     */
    private void layoutVertical(int l, int t, int r, int b) {
        // 判断是否是从右到左的文字方式 (Right to left)
        boolean isLayoutRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (getLayoutDirection() == LAYOUT_DIRECTION_RTL);

        int childLeft;
        int childTop;
        int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int width = r - l - getPaddingRight();
        int paddingTop = getPaddingTop();
        int currentLine = 0;

        int currentLineLength = 0;
        int currentLength = 0;
        int currentPaddingLength = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lps = (LayoutParams) child.getLayoutParams();
            if (isMatchLines(lps.line)) {
                break;
            }
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if (lps.line != currentLine) {
                // currentLine is taken directly from lps.line instead of being stepped.
                currentLine = lps.line;
                // Adds the previous column's width and the horizontal gap before the new column.
                currentPaddingLength += currentLineLength + getLineSpacingBefore(currentLine);
                currentLength = 0;
            }
            currentLineLength = lps.lineLength;
            childTop = paddingTop + currentLength + lps.topMargin;
            switch (lps.alignment) {
                case LayoutParams.ALIGNMENT_END:
                    // The right margin edge is placed on the column's right side.
                    childLeft = paddingLeft + currentPaddingLength + currentLineLength - lps.rightMargin - childWidth;
                    break;
                case LayoutParams.ALIGNMENT_CENTER:
                    childLeft = paddingLeft + currentPaddingLength
                            + (currentLineLength - childWidth + lps.leftMargin - lps.rightMargin) / 2;
                    break;
                default:
                    childLeft = paddingLeft + currentPaddingLength + lps.leftMargin;
                    break;
            }
            if (isLayoutRtl) {
                childLeft = paddingLeft + width - childLeft - childWidth;
            }

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            currentLength += childHeight + lps.topMargin + lps.bottomMargin + mVerticalSpacing;
        }
    }

    /**
     * 设置子View的排列组合方式
     *
     * @param orientation {@link #HORIZONTAL} {@link #VERTICAL}
     */
    public void setOrientation(int orientation) {
        // The value is stored and requestLayout is called only when it changes; no range check is
        // made.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Zero or negative removes the cap, since isMatchLines only applies a positive value.
     */
    public void setMaxLines(int maxLines) {
        if (mMaxLines != maxLines) {
            mMaxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * Zero or negative removes the per-line limit, since isMatchLineNum only applies a positive
     * value.
     */
    public void setMaxLineNums(int maxLineNums) {
        if (mMaxLineNums != maxLineNums) {
            mMaxLineNums = maxLineNums;
            requestLayout();
        }
    }

    /**
     * No range check here; only initView filters out negative values.
     */
    public void setHorizontalSpacing(int space) {
        if (mHorizontalSpacing != space) {
            mHorizontalSpacing = space;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int space) {
        if (mVerticalSpacing != space) {
            mVerticalSpacing = space;
            requestLayout();
        }
    }

    /**
     * Measure and layout cast every child's params to this class; when this returns false,
     * ViewGroup converts the params through generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Used for children inflated from XML inside this layout, so layout_newLine and
     * layout_alignment get read.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Picks the most specific copy constructor, so margins survive from MarginLayoutParams and
        // newLine from another FlowLayout params.
        return p instanceof LayoutParams
                ? new LayoutParams((LayoutParams) p)
                : p instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    /**
     * Per-child settings (newLine, alignment) plus line bookkeeping that measure writes and layout
     * reads.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Where a child sits across its line's thickness: START at the top or left, END at the
         * bottom or right, CENTER in the middle; any other value takes the START position through
         * the default branch.
         */
        static final int ALIGNMENT_START = 0;
        static final int ALIGNMENT_END = 1;
        static final int ALIGNMENT_CENTER = 2;

        /**
         * Line index given during measure; children past the cap hold mMaxLines.
         */
        private int line;
        /**
         * The child's slot within its line, counted from 0.
         */
        private int lineNum;
        /**
         * Cross-axis thickness of the child's line, written when the line closes and read for
         * alignment, line offsets and MATCH_PARENT remeasure.
         */
        private int lineLength;

        public int alignment;
        /**
         * Starts a new line at this child unless the current line is empty.
         */
        public boolean newLine;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, boolean newLine) {
            super(width, height);
            this.newLine = newLine;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Copies margins and newLine; the line fields are rebuilt by the next measure.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            newLine = source.newLine;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Both attributes fall back to defaults when absent: newLine false and alignment
            // START.
            TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            newLine = ta.getBoolean(R.styleable.FlowLayout_Layout_layout_newLine, false);
            alignment = ta.getInt(R.styleable.FlowLayout_Layout_layout_alignment, ALIGNMENT_START);
            ta.recycle();
        }

        void setLineAndLineNum(int line, int lineNum) {
            this.line = line;
            this.lineNum = lineNum;
        }
    }
}
