// Stand-in for androidx.constraintlayout's ConstraintLayout (an AAR served only by Google's
// repository): places each child by the constraints in its layout params (the
// layout_constraint{Left,Right,Start,End,Top,Bottom}_to{...}Of attributes, pointing at "parent" or
// a sibling id), with margins, horizontal and vertical bias, 0dp as "match constraint" and
// layout_constrained{Width,Height}. Each axis is solved on its own, children in the order their
// anchors become known; chains and dimension ratios are not solved (an unresolvable anchor is
// dropped).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    public static final int PARENT_ID = 0;
    static final int UNSET = -1;

    private static final int SIDE_START = 0;
    private static final int SIDE_END = 1;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- solving one axis ----

    /** Where the start and end edges of each child lie on one axis, in content coordinates. */
    private static final class Axis {
        final int[] pos;
        final int[] size;
        final boolean[] resolved;

        Axis(int count) {
            pos = new int[count];
            size = new int[count];
            resolved = new boolean[count];
        }
    }

    private boolean isHelper(View child) {
        return child instanceof Group;
    }

    private int indexOfId(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private int target(LayoutParams lp, boolean horizontal, boolean start) {
        return horizontal ? (start ? lp.mStartTarget : lp.mEndTarget) : (start ? lp.mTopTarget : lp.mBottomTarget);
    }

    private int side(LayoutParams lp, boolean horizontal, boolean start) {
        return horizontal ? (start ? lp.mStartSide : lp.mEndSide) : (start ? lp.mTopSide : lp.mBottomSide);
    }

    /**
     * Edge of an anchor target: the parent (0 or parentSize), a resolved sibling, or null when the
     * sibling is not resolved yet. A missing sibling counts as no constraint (Integer.MIN_VALUE).
     */
    private Integer anchorEdge(int targetId, int targetSide, Axis axis, int parentSize, boolean ignoreParentEnd) {
        if (targetId == UNSET) {
            return Integer.MIN_VALUE;
        }
        if (targetId == PARENT_ID) {
            if (targetSide == SIDE_END) {
                return ignoreParentEnd ? Integer.MIN_VALUE : parentSize;
            }
            return 0;
        }
        int index = indexOfId(targetId);
        if (index < 0) {
            return Integer.MIN_VALUE;
        }
        if (!axis.resolved[index]) {
            return null;
        }
        return targetSide == SIDE_START ? axis.pos[index] : axis.pos[index] + axis.size[index];
    }

    /**
     * Solves one axis. With wrapping, the parent's end is not yet known: end anchors on the parent
     * are dropped and match-constraint children wrap their content.
     */
    private Axis solve(boolean horizontal, int parentSize, boolean wrapping, int otherSpecMode, Axis other) {
        int count = getChildCount();
        Axis axis = new Axis(count);
        int remaining = count;
        boolean forcing = false;
        while (remaining > 0) {
            boolean progress = false;
            for (int i = 0; i < count; i++) {
                if (axis.resolved[i]) {
                    continue;
                }
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (child.getVisibility() == GONE || isHelper(child)) {
                    // A GONE child keeps position 0 and size 0 here, so siblings anchored to it
                    // meet the content's start edge. Real ConstraintLayout still places a gone
                    // view by its own constraints, as a point with zero margins.
                    axis.resolved[i] = true;
                    remaining--;
                    progress = true;
                    continue;
                }
                Integer startEdge = anchorEdge(target(lp, horizontal, true), side(lp, horizontal, true), axis,
                        parentSize, false);
                Integer endEdge = anchorEdge(target(lp, horizontal, false), side(lp, horizontal, false), axis,
                        parentSize, wrapping);
                if ((startEdge == null || endEdge == null) && !forcing) {
                    continue;
                }
                boolean hasStart = startEdge != null && startEdge != Integer.MIN_VALUE;
                boolean hasEnd = endEdge != null && endEdge != Integer.MIN_VALUE;
                // layout_goneMargin attributes are not read, unlike real ConstraintLayout, which
                // uses them when the anchor view is GONE.
                int marginStart = horizontal ? lp.leftMargin : lp.topMargin;
                int marginEnd = horizontal ? lp.rightMargin : lp.bottomMargin;
                int startPos = hasStart ? startEdge + marginStart : 0;
                int endPos = hasEnd ? endEdge - marginEnd : 0;
                int dim = horizontal ? lp.width : lp.height;
                int size;
                if (dim >= 0) {
                    size = dim;
                } else if (dim == LayoutParams.MATCH_PARENT) {
                    size = Math.max(0, parentSize - marginStart - marginEnd);
                    hasStart = true;
                    startPos = marginStart;
                    hasEnd = false;
                } else if (dim == LayoutParams.MATCH_CONSTRAINT && hasStart && hasEnd && !wrapping) {
                    size = Math.max(0, endPos - startPos);
                } else {
                    int available = hasStart && hasEnd && !wrapping ? Math.max(0, endPos - startPos)
                            : Math.max(0, parentSize - marginStart - marginEnd);
                    size = wrapSize(child, lp, horizontal, available, other, i, otherSpecMode);
                    boolean constrained = horizontal ? lp.mConstrainedWidth : lp.mConstrainedHeight;
                    if (constrained && hasStart && hasEnd) {
                        size = Math.min(size, Math.max(0, endPos - startPos));
                    }
                }
                int pos;
                if (hasStart && hasEnd) {
                    float bias = horizontal ? lp.mHorizontalBias : lp.mVerticalBias;
                    pos = startPos + (int) ((endPos - startPos - size) * bias);
                } else if (hasStart) {
                    pos = startPos;
                } else if (hasEnd) {
                    pos = endPos - size;
                } else {
                    pos = 0;
                }
                axis.pos[i] = pos;
                axis.size[i] = size;
                axis.resolved[i] = true;
                remaining--;
                progress = true;
                forcing = false;
            }
            // Anchors that go round in a circle (chains) are dropped, one child at a time, so every
            // child gets a place.
            forcing = !progress;
        }
        return axis;
    }

    private int wrapSize(View child, LayoutParams lp, boolean horizontal, int available, Axis other, int index,
            int otherSpecMode) {
        int otherSpec;
        if (other != null) {
            otherSpec = MeasureSpec.makeMeasureSpec(other.size[index], MeasureSpec.EXACTLY);
        } else {
            int otherDim = horizontal ? lp.height : lp.width;
            otherSpec = otherDim >= 0 ? MeasureSpec.makeMeasureSpec(otherDim, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int spec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        if (horizontal) {
            child.measure(spec, otherSpec);
            return child.getMeasuredWidth();
        }
        child.measure(otherSpec, spec);
        return child.getMeasuredHeight();
    }

    private int contentExtent(Axis axis, boolean horizontal) {
        int extent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isHelper(child)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int marginEnd = horizontal ? lp.rightMargin : lp.bottomMargin;
            extent = Math.max(extent, axis.pos[i] + axis.size[i] + marginEnd);
        }
        return extent;
    }

    private int resolveParentSize(boolean horizontal, int spec, Axis other) {
        int mode = MeasureSpec.getMode(spec);
        int padding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int specSize = Math.max(0, MeasureSpec.getSize(spec) - padding);
        if (mode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int wanted = contentExtent(solve(horizontal, specSize, true, mode, other), horizontal);
        return mode == MeasureSpec.AT_MOST ? Math.min(wanted, specSize) : wanted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Group) {
                ((Group) child).applyVisibility(this);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }
        }
        int width = resolveParentSize(true, widthMeasureSpec, null);
        Axis horizontal = solve(true, width, false, MeasureSpec.getMode(heightMeasureSpec), null);
        int height = resolveParentSize(false, heightMeasureSpec, horizontal);
        Axis vertical = solve(false, height, false, MeasureSpec.EXACTLY, horizontal);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isHelper(child)) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(horizontal.size[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(vertical.size[i], MeasureSpec.EXACTLY));
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.mLeft = horizontal.pos[i];
            lp.mTop = vertical.pos[i];
        }
        setMeasuredDimension(
                Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isHelper(child)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.mLeft;
            int top = getPaddingTop() + lp.mTop;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int MATCH_CONSTRAINT = 0;

        int mStartTarget = UNSET;
        int mStartSide = SIDE_START;
        int mEndTarget = UNSET;
        int mEndSide = SIDE_END;
        int mTopTarget = UNSET;
        int mTopSide = SIDE_START;
        int mBottomTarget = UNSET;
        int mBottomSide = SIDE_END;
        float mHorizontalBias = 0.5f;
        float mVerticalBias = 0.5f;
        boolean mConstrainedWidth;
        boolean mConstrainedHeight;
        int mLeft;
        int mTop;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (!name.startsWith("layout_constr")) {
                    continue;
                }
                switch (name) {
                    case "layout_constraintLeft_toLeftOf":
                    // Start and End are treated as Left and Right whatever the layout direction;
                    // real ConstraintLayout swaps them in right-to-left layouts.
                    case "layout_constraintStart_toStartOf":
                        mStartTarget = readTarget(attrs, i);
                        mStartSide = SIDE_START;
                        break;
                    case "layout_constraintLeft_toRightOf":
                    case "layout_constraintStart_toEndOf":
                        mStartTarget = readTarget(attrs, i);
                        mStartSide = SIDE_END;
                        break;
                    case "layout_constraintRight_toRightOf":
                    case "layout_constraintEnd_toEndOf":
                        mEndTarget = readTarget(attrs, i);
                        mEndSide = SIDE_END;
                        break;
                    case "layout_constraintRight_toLeftOf":
                    case "layout_constraintEnd_toStartOf":
                        mEndTarget = readTarget(attrs, i);
                        mEndSide = SIDE_START;
                        break;
                    case "layout_constraintTop_toTopOf":
                        mTopTarget = readTarget(attrs, i);
                        mTopSide = SIDE_START;
                        break;
                    case "layout_constraintTop_toBottomOf":
                        mTopTarget = readTarget(attrs, i);
                        mTopSide = SIDE_END;
                        break;
                    case "layout_constraintBottom_toBottomOf":
                        mBottomTarget = readTarget(attrs, i);
                        mBottomSide = SIDE_END;
                        break;
                    case "layout_constraintBottom_toTopOf":
                        mBottomTarget = readTarget(attrs, i);
                        mBottomSide = SIDE_START;
                        break;
                    case "layout_constraintBaseline_toBaselineOf":
                        // Taken as centring on the other view vertically.
                        mTopTarget = mBottomTarget = readTarget(attrs, i);
                        // Real ConstraintLayout aligns the text baselines of the two views
                        // instead.
                        mTopSide = SIDE_START;
                        mBottomSide = SIDE_END;
                        break;
                    case "layout_constraintHorizontal_bias":
                        mHorizontalBias = readFloat(attrs, i, 0.5f);
                        break;
                    case "layout_constraintVertical_bias":
                        mVerticalBias = readFloat(attrs, i, 0.5f);
                        break;
                    case "layout_constrainedWidth":
                        mConstrainedWidth = attrs.getAttributeBooleanValue(i, false);
                        break;
                    case "layout_constrainedHeight":
                        mConstrainedHeight = attrs.getAttributeBooleanValue(i, false);
                        break;
                    default:
                        break;
                }
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) source;
                leftMargin = mlp.leftMargin;
                topMargin = mlp.topMargin;
                rightMargin = mlp.rightMargin;
                bottomMargin = mlp.bottomMargin;
            }
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                mStartTarget = lp.mStartTarget;
                mStartSide = lp.mStartSide;
                mEndTarget = lp.mEndTarget;
                mEndSide = lp.mEndSide;
                mTopTarget = lp.mTopTarget;
                mTopSide = lp.mTopSide;
                mBottomTarget = lp.mBottomTarget;
                mBottomSide = lp.mBottomSide;
                mHorizontalBias = lp.mHorizontalBias;
                mVerticalBias = lp.mVerticalBias;
                mConstrainedWidth = lp.mConstrainedWidth;
                mConstrainedHeight = lp.mConstrainedHeight;
            }
        }

        /** "parent" (or the enum value 0) means the ConstraintLayout; a reference is a sibling's id. */
        private static int readTarget(AttributeSet attrs, int index) {
            int id = attrs.getAttributeResourceValue(index, 0);
            if (id != 0) {
                return id;
            }
            String value = attrs.getAttributeValue(index);
            if (value == null || "parent".equals(value) || "0".equals(value)) {
                return PARENT_ID;
            }
            return UNSET;
        }

        private static float readFloat(AttributeSet attrs, int index, float defValue) {
            float value = attrs.getAttributeFloatValue(index, Float.NaN);
            if (!Float.isNaN(value)) {
                return value;
            }
            try {
                return Float.parseFloat(attrs.getAttributeValue(index));
            } catch (RuntimeException e) {
                return defValue;
            }
        }
    }
}
