/*
 * Shows the static plugin entrance list as a row of item views inside a horizontal scroller, and
 * draws its own scroll indicator when there are more than five plugins. Construction inflates the
 * layout, finds the container, the scroller and the HScrollView, and hooks scrolling so that each
 * scroll redraws this frame. updatePluginList must be called to build the items and set the
 * scrollable flag. dispatchDraw reads that flag to paint the track and the indicator over the
 * children. A tap on an item runs the item's own onClick and then the registered
 * OnItemClickListener.
 */
package com.miui.virtualsim.view;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.common.folme.FolmeUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.model.PluginEntranceInfoList;

public class HScrollViewFrame extends LinearLayout {
    LinearLayout container;
    Context context;
    FrameLayout scroller;
    HScrollView scrollView;
    /**
     * Set by updatePluginList when the list holds more than five plugins; it controls whether
     * dispatchDraw paints the scroll bar.
     */
    boolean scrollable;
    int scrollBarHeight;
    RectF scrollBarRect;
    int scrollBarWidth;
    OnItemClickListener onItemClickListener;
    private Paint indicatorPaint;
    private Paint scrollBarPaint;

    public interface OnItemClickListener {
        void onItemClick(View itemView, PluginEntranceInfo pluginEntranceInfo, ActivityOptions activityOptions);
    }

    public HScrollViewFrame(Context context) {
        this(context, null);
    }

    public HScrollViewFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HScrollViewFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        // Inflates the layout into this frame, so the findViewById calls below resolve against the
        // inflated children.
        inflate(context, R.layout.view_h_scroll_view, this);
        this.container = (LinearLayout) findViewById(R.id.container);
        this.scroller = (FrameLayout) findViewById(R.id.scoller);
        this.scrollView = (HScrollView) findViewById(R.id.scrollview);
        this.scrollView.setScrollViewListener(new HScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(HScrollView scrollView, int x, int y, int oldx, int oldy) {
                HScrollViewFrame.this.onInnerScrolled(scrollView, x, y, oldx, oldy);
            }
        });
        initPaints();
    }

    private void onInnerScrolled(HScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The indicator is drawn in this frame's dispatchDraw rather than in the scroll view, so
        // the frame must be redrawn on the next animation frame to follow the scroll position.
        postInvalidateOnAnimation();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void initPaints() {
        this.scrollBarPaint = new Paint();
        this.scrollBarPaint.setStrokeWidth(1.0f);
        this.scrollBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.scrollBarPaint.setColor(getResources().getColor(R.color.h_scroll_bar_master));
        this.scrollBarPaint.setAntiAlias(true);
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setColor(getResources().getColor(R.color.main_color));
        this.indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.indicatorPaint.setAntiAlias(true);
        // Width and height in pixels of the scroll bar track, which the indicator geometry below
        // is scaled to.
        this.scrollBarWidth = VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.plugin_scroll_width);
        this.scrollBarHeight = VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.plugin_scroll_height);
    }

    public void updatePluginList() {
        int listsize = PluginEntranceInfoList.getPluginList().size();
        // Clears existing items first, so calling this repeatedly rebuilds the row instead of
        // appending duplicates.
        this.container.removeAllViews();
        // With more than five plugins the row overflows, so the scroller area is shown; otherwise
        // it is removed from the layout.
        if (listsize > 5) {
            this.scrollable = true;
            this.scroller.setVisibility(VISIBLE);
        } else {
            this.scrollable = false;
            this.scroller.setVisibility(GONE);
        }
        for (int i = 0; i < PluginEntranceInfoList.getPluginList().size(); i++) {
            PluginEntranceInfo pluginEntranceInfo = PluginEntranceInfoList.getPluginList().get(i);
            PluginItemView pluginItemView = new PluginItemView(this.context);
            FolmeUtils.applyTouchEffect(pluginItemView);
            pluginItemView.setPluginInfo(pluginEntranceInfo);
            FolmeUtils.applyTouchEffect(pluginItemView.clickView);
            pluginItemView.setPluginInfo(pluginEntranceInfo);
            pluginItemView.clickView.setContentDescription(pluginEntranceInfo.getFunctionName());
            // The lambda captures this iteration's item and info, so each click reports its own
            // plugin.
            pluginItemView.clickView.setOnClickListener(view -> onPluginClicked(pluginItemView, pluginEntranceInfo, view));
            // the last item of a scrollable list also gets a right margin
            if (!this.scrollable || i != PluginEntranceInfoList.getPluginList().size() - 1) {
                this.container.addView(pluginItemView, createItemLayoutParams(listsize, false));
            } else {
                // The last item of a scrollable list gets a matching right margin; the return ends
                // the loop, which was on its final pass anyway.
                this.container.addView(pluginItemView, createItemLayoutParams(listsize, true));
                return;
            }
        }
    }

    private void onPluginClicked(PluginItemView pluginView, PluginEntranceInfo pluginInfo, View v) {
        pluginView.onClick();
        // The listener is called without a null check, so setOnItemClickListener must be called
        // before any item can be clicked.
        this.onItemClickListener.onItemClick(pluginView, pluginInfo, null);
    }

    public LinearLayout.LayoutParams createItemLayoutParams(int pluginSizeInList, boolean lastOne) {
        int screenWidth = ((WindowManager) VirtualSimApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int itemWidth = VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.plugin_icon_container_size);
        // Counts of five or more use five slots, so margins fit five visible items; smaller counts
        // use their own count.
        int count = pluginSizeInList % 5;
        if (pluginSizeInList >= 5) {
            count = 5;
        }
        // Equal gaps around the visible items: with a 1080px screen, 180px items and 3 plugins,
        // (1080 - 540) / 4 = 135; with 5 or more plugins, (1080 - 900) / 6 = 30.
        layoutParams.leftMargin = (screenWidth - (count * itemWidth)) / (count + 1);
        if (lastOne) {
            layoutParams.rightMargin = layoutParams.leftMargin;
        }
        return layoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the track and indicator paint over them.
        super.dispatchDraw(canvas);
        if (this.scrollable) {
            updateScrollBarRect();
            canvas.drawRoundRect(this.scrollBarRect, 3.0f, 3.0f, this.scrollBarPaint);
            drawScrollBar(canvas);
        }
    }

    /**
     * The track is scrollBarWidth wide, centred horizontally in this frame, and starts at the top
     * of the scroller area with height scrollBarHeight.
     */
    void updateScrollBarRect() {
        this.scrollBarRect = new RectF();
        this.scrollBarRect.left = ((float) getWidth()) / 2.0f;
        this.scrollBarRect.left -= ((float) this.scrollBarWidth) / 2.0f;
        this.scrollBarRect.top = (float) this.scroller.getTop();
        this.scrollBarRect.bottom = this.scrollBarRect.top + ((float) this.scrollBarHeight);
        this.scrollBarRect.right = ((float) getWidth()) / 2.0f;
        this.scrollBarRect.right += ((float) this.scrollBarWidth) / 2.0f;
    }

    void drawScrollBar(Canvas canvas) {
        RectF indicatorRect = new RectF();
        indicatorRect.top = (float) this.scroller.getTop();
        indicatorRect.bottom = indicatorRect.top + ((float) this.scrollBarHeight);
        // The indicator shift is the scrolled fraction of the content width scaled to the track;
        // for example, scrollX 540 on a 2160px container with an 80px track gives 20.
        float offset = this.scrollView.getScrollX() * 1.0f / this.container.getWidth() * this.scrollBarWidth;
        indicatorRect.left = this.scrollBarRect.left + offset;
        // The indicator width is the track width times five over the plugin count, matching the
        // five visible slots; for example, 10 plugins on an 80px track give 40.
        indicatorRect.right = indicatorRect.left + this.scrollBarWidth * 1.0f / PluginEntranceInfoList.getPluginList().size() * 5.0f;
        canvas.drawRoundRect(indicatorRect, 3.0f, 3.0f, this.indicatorPaint);
    }
}
