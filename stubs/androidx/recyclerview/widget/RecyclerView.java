// Stand-in for androidx.recyclerview's RecyclerView (an AAR served only by Google's repository): a
// ViewGroup that creates and binds one view holder per adapter item, lets its LayoutManager measure
// and place them (with the item decorations' offsets), scrolls them by dragging or on request, and
// tells its scroll listeners. It keeps every item as a child: there is no recycling of off-screen
// views.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private static final String TAG = "RecyclerView";

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int INVALID_TYPE = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter mAdapter;
    LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTempRect = new Rect();
    private final RecyclerViewDataObserver mObserver = new RecyclerViewDataObserver();
    private boolean mStructureChanged;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mLastFirstVisible = NO_POSITION;
    private int mLastLastVisible = NO_POSITION;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScrollContainer(true);
        setFocusableInTouchMode(true);
        if (attrs != null) {
            String layoutManagerName = null;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layoutManager".equals(attrs.getAttributeName(i))) {
                    layoutManagerName = attrs.getAttributeValue(i);
                }
            }
            if (layoutManagerName != null && !layoutManagerName.trim().isEmpty()) {
                createLayoutManager(context, layoutManagerName.trim(), attrs, defStyleAttr);
            }
        }
    }

    private void createLayoutManager(Context context, String className, AttributeSet attrs, int defStyleAttr) {
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        } else if (!className.contains(".")) {
            className = RecyclerView.class.getPackage().getName() + '.' + className;
        }
        try {
            Class<? extends LayoutManager> cls = context.getClassLoader().loadClass(className)
                    .asSubclass(LayoutManager.class);
            LayoutManager layoutManager;
            try {
                Constructor<? extends LayoutManager> ctor = cls.getConstructor(
                        Context.class, AttributeSet.class, int.class, int.class);
                layoutManager = ctor.newInstance(context, attrs, defStyleAttr, 0);
            } catch (NoSuchMethodException e) {
                layoutManager = cls.getConstructor().newInstance();
            }
            setLayoutManager(layoutManager);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Could not instantiate the LayoutManager: " + className, e);
        }
    }

    // ---- adapter ----

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // Only the observer is unregistered from the old adapter, and it gets no
            // onDetachedFromRecyclerView call, unlike RecyclerView, which calls that method on the
            // adapter it replaces.
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        removeAllHolders();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        mStructureChanged = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    private void removeAllHolders() {
        for (ViewHolder holder : mHolders) {
            detachHolder(holder);
        }
        mHolders.clear();
        removeAllViewsInLayout();
    }

    private void detachHolder(ViewHolder holder) {
        holder.mOwnerRecyclerView = null;
        holder.mPosition = NO_POSITION;
    }

    /**
     * Makes the children match the adapter: one bound holder per item, in adapter order. After a
     * structural change every item is bound again, reusing the old holders of the same view type.
     */
    private void syncHolders() {
        if (mAdapter == null) {
            if (!mHolders.isEmpty()) {
                removeAllHolders();
            }
            mState.mItemCount = 0;
            return;
        }
        int count = mAdapter.getItemCount();
        mState.mItemCount = count;
        if (mStructureChanged || mHolders.size() != count) {
            mStructureChanged = false;
            SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();
            for (ViewHolder holder : mHolders) {
                ArrayList<ViewHolder> list = pool.get(holder.mItemViewType);
                if (list == null) {
                    list = new ArrayList<>();
                    pool.put(holder.mItemViewType, list);
                }
                list.add(holder);
            }
            mHolders.clear();
            removeAllViewsInLayout();
            for (int position = 0; position < count; position++) {
                int type = mAdapter.getItemViewType(position);
                ArrayList<ViewHolder> list = pool.get(type);
                ViewHolder holder = list != null && !list.isEmpty() ? list.remove(0) : null;
                if (holder == null) {
                    holder = mAdapter.createViewHolder(this, type);
                }
                mHolders.add(holder);
                bindHolder(holder, position);
                addHolderView(holder, position);
            }
            for (int i = 0; i < pool.size(); i++) {
                for (ViewHolder holder : pool.valueAt(i)) {
                    detachHolder(holder);
                }
            }
        } else {
            for (int position = 0; position < count; position++) {
                ViewHolder holder = mHolders.get(position);
                int type = mAdapter.getItemViewType(position);
                if (type != holder.mItemViewType) {
                    removeViewInLayout(holder.itemView);
                    detachHolder(holder);
                    holder = mAdapter.createViewHolder(this, type);
                    mHolders.set(position, holder);
                    bindHolder(holder, position);
                    addHolderView(holder, position);
                } else if (holder.mNeedsBind) {
                    bindHolder(holder, position);
                }
            }
        }
    }

    private void bindHolder(ViewHolder holder, int position) {
        holder.mOwnerRecyclerView = this;
        mAdapter.bindViewHolder(holder, position);
    }

    private void addHolderView(ViewHolder holder, int index) {
        View view = holder.itemView;
        if (view.getParent() != null) {
            throw new IllegalStateException("ViewHolder views must not be attached when created. "
                    + "Ensure that you are not passing 'true' to the attachToRoot parameter of LayoutInflater.inflate(..., boolean attachToRoot)");
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LayoutParams rvLp;
        if (lp == null) {
            rvLp = generateDefaultLayoutParams();
        } else if (!(lp instanceof LayoutParams)) {
            rvLp = generateLayoutParams(lp);
        } else {
            rvLp = (LayoutParams) lp;
        }
        rvLp.mViewHolder = holder;
        addViewInLayout(view, index, rvLp, true);
    }

    void onDataChanged(boolean structural, int positionStart, int itemCount) {
        if (structural) {
            mStructureChanged = true;
        } else {
            for (int i = positionStart; i < positionStart + itemCount && i < mHolders.size(); i++) {
                if (i >= 0) {
                    mHolders.get(i).mNeedsBind = true;
                }
            }
        }
        requestLayout();
        invalidate();
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewParent parent = child.getParent();
        if (parent != null && parent != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder != null ? holder.getLayoutPosition() : NO_POSITION;
    }

    // ---- layout manager ----

    public void setLayoutManager(LayoutManager layout) {
        if (layout == mLayout) {
            return;
        }
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout
                        + " is already attached to a RecyclerView: " + layout.mRecyclerView);
            }
            layout.mRecyclerView = this;
        }
        mLayout = layout;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        syncHolders();
        if (mLayout == null) {
            setMeasuredDimension(
                    chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                    chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
            return;
        }
        mLayout.onMeasureItems(this, widthSpec, heightSpec);
    }

    static int chooseSize(int spec, int desired, int min) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, Math.max(desired, min));
            default:
                return Math.max(desired, min);
        }
    }

    void setMeasuredDimensionFromLayout(int width, int height) {
        setMeasuredDimension(width, height);
    }

    int minimumWidthForLayout() {
        return getSuggestedMinimumWidth();
    }

    int minimumHeightForLayout() {
        return getSuggestedMinimumHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        syncHolders();
        if (mLayout != null) {
            mLayout.onLayoutItems(this, r - l, b - t);
        }
        // As RecyclerView does, listeners hear of a layout only when it changed the visible items.
        int first = NO_POSITION;
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getRight() > 0 && child.getLeft() < getWidth()
                    && child.getBottom() > 0 && child.getTop() < getHeight()) {
                if (first == NO_POSITION) {
                    first = i;
                }
                last = i;
            }
        }
        if (first != mLastFirstVisible || last != mLastLastVisible) {
            mLastFirstVisible = first;
            mLastLastVisible = last;
            dispatchOnScrolled(0, 0);
        }
    }

    Rect getItemDecorInsetsForChild(View child) {
        Rect insets = new Rect();
        for (ItemDecoration decoration : mItemDecorations) {
            mTempRect.set(0, 0, 0, 0);
            decoration.getItemOffsets(mTempRect, child, this, mState);
            insets.left += mTempRect.left;
            insets.top += mTempRect.top;
            insets.right += mTempRect.right;
            insets.bottom += mTempRect.bottom;
        }
        return insets;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default layout params are chosen from a LinearLayoutManager's orientation, and the
        // layout manager's own generateDefaultLayoutParams is never asked. RecyclerView instead
        // delegates to its LayoutManager and throws IllegalStateException when none is set. Here a
        // null or other layout manager falls through to MATCH_PARENT width and WRAP_CONTENT
        // height.
        if (mLayout instanceof LinearLayoutManager
                && ((LinearLayoutManager) mLayout).getOrientation() == HORIZONTAL) {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    // ---- item decorations ----

    public void addItemDecoration(ItemDecoration decor) {
        addItemDecoration(decor, -1);
    }

    public void addItemDecoration(ItemDecoration decor, int index) {
        setWillNotDraw(false);
        if (index < 0) {
            mItemDecorations.add(decor);
        } else {
            mItemDecorations.add(index, decor);
        }
        requestLayout();
    }

    public int getItemDecorationCount() {
        return mItemDecorations.size();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mItemDecorations) {
            decoration.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : mItemDecorations) {
            decoration.onDrawOver(c, this, mState);
        }
    }

    // ---- scrolling ----

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    void dispatchOnScrolled(int dx, int dy) {
        onScrollChanged(getScrollX(), getScrollY(), getScrollX() - dx, getScrollY() - dy);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollTo(int x, int y) {
        Log.w(TAG, "RecyclerView does not support scrolling to an absolute position. Use scrollToPosition instead");
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) {
            Log.e(TAG, "Cannot scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
            return;
        }
        scrollByInternal(mLayout.canScrollHorizontally() ? x : 0, mLayout.canScrollVertically() ? y : 0);
    }

    boolean scrollByInternal(int x, int y) {
        if (mLayout == null) {
            return false;
        }
        int consumedX = x != 0 ? mLayout.scrollItemsBy(this, HORIZONTAL, x) : 0;
        int consumedY = y != 0 ? mLayout.scrollItemsBy(this, VERTICAL, y) : 0;
        if (consumedX != 0 || consumedY != 0) {
            invalidate();
            dispatchOnScrolled(consumedX, consumedY);
            awakenScrollBars();
        }
        return consumedX != 0 || consumedY != 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return mLayout != null && mLayout.canScrollVertically() ? mLayout.mScrollOffset : 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null && mLayout.canScrollVertically() ? mLayout.mContentMain : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout != null && mLayout.canScrollVertically() ? mLayout.mViewportMain : 0;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mLayout != null && mLayout.canScrollHorizontally() ? mLayout.mScrollOffset : 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mLayout != null && mLayout.canScrollHorizontally() ? mLayout.mContentMain : 0;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return mLayout != null && mLayout.canScrollHorizontally() ? mLayout.mViewportMain : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null || !isEnabled()) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = mLastTouchX = e.getX();
                mInitialTouchY = mLastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null || !isEnabled()) {
            return false;
        }
        boolean canH = mLayout.canScrollHorizontally();
        boolean canV = mLayout.canScrollVertically();
        if (!canH && !canV) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = mLastTouchX = e.getX();
                mInitialTouchY = mLastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(e);
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int dx = canH ? (int) (mLastTouchX - e.getX()) : 0;
                    int dy = canV ? (int) (mLastTouchY - e.getY()) : 0;
                    mLastTouchX = e.getX();
                    mLastTouchY = e.getY();
                    scrollByInternal(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling the touch goes straight to SCROLL_STATE_IDLE, with no
                // velocity tracking, fling or SCROLL_STATE_SETTLING. RecyclerView instead flings
                // with the tracked velocity and reports settling until the fling ends.
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragIfPastSlop(MotionEvent e) {
        if (mScrollState == SCROLL_STATE_DRAGGING) {
            return;
        }
        float dx = e.getX() - mInitialTouchX;
        float dy = e.getY() - mInitialTouchY;
        if ((mLayout.canScrollHorizontally() && Math.abs(dx) > mTouchSlop)
                || (mLayout.canScrollVertically() && Math.abs(dy) > mTouchSlop)) {
            mLastTouchX = e.getX();
            mLastTouchY = e.getY();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    private final class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        void onChanged() {
            onDataChanged(true, 0, 0);
        }

        @Override
        void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // A change is only a non-structural rebind of the flagged holders, and the payload is
            // dropped. RecyclerView hands notifyItemChanged payloads on to onBindViewHolder's
            // payload list.
            onDataChanged(false, positionStart, itemCount);
        }

        @Override
        void onItemRangeInserted(int positionStart, int itemCount) {
            // An insertion or removal of even one item marks the whole structure changed, so the
            // next measure or layout rebinds every item and no change is animated. RecyclerView
            // shifts the positions of the other holders and animates only the items affected.
            onDataChanged(true, positionStart, itemCount);
        }

        @Override
        void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged(true, positionStart, itemCount);
        }
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created. "
                        + "Ensure that you are not passing 'true' to the attachToRoot parameter of LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            holder.mNeedsBind = false;
            // The payload list is always empty here, so an adapter overriding the three-argument
            // onBindViewHolder never sees a partial-update payload. With RecyclerView that list
            // can carry the payloads from notifyItemChanged.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }

        void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemChanged(position, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(position, 1, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(position, 1);
            }
        }
    }

    /** What an adapter tells the RecyclerView that shows it. */
    abstract static class AdapterDataObserver {
        abstract void onChanged();

        abstract void onItemRangeChanged(int positionStart, int itemCount, Object payload);

        abstract void onItemRangeInserted(int positionStart, int itemCount);

        abstract void onItemRangeRemoved(int positionStart, int itemCount);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = INVALID_TYPE;
        boolean mNeedsBind = true;
        RecyclerView mOwnerRecyclerView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwnerRecyclerView == null || mOwnerRecyclerView.mStructureChanged ? NO_POSITION : mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode())
                    + " position=" + mPosition + "}";
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.LayoutParams) source);
        }

        public int getViewLayoutPosition() {
            return mViewHolder != null ? mViewHolder.getLayoutPosition() : NO_POSITION;
        }
    }

    /**
     * Measures and places the items. LinearLayoutManager and GridLayoutManager are the ones the
     * code uses; both lay items out in rows (one item a row for the linear one).
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mScrollOffset;
        int mContentMain;
        int mViewportMain;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public abstract RecyclerView.LayoutParams generateDefaultLayoutParams();

        public int getChildCount() {
            return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public int getPosition(View view) {
            return ((LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        abstract void onMeasureItems(RecyclerView rv, int widthSpec, int heightSpec);

        abstract void onLayoutItems(RecyclerView rv, int width, int height);

        /** Moves the items by delta along the given axis; returns the part of delta used. */
        abstract int scrollItemsBy(RecyclerView rv, int orientation, int delta);
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }

        @Override
        public String toString() {
            return "State{mItemCount=" + mItemCount + '}';
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, ((LayoutParams) view.getLayoutParams()).getViewLayoutPosition(), parent);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
