/*
 * Shows a titled grid of cards in a RecyclerView, limited to a set number of rows until the "more"
 * button expands it to every card. Attributes read in the constructor fix the span count, row
 * count, colors and view type, and chainable setters adjust the title and adapter afterwards.
 * setData stores the normal and activity card lists. refreshData then builds the visible list: as
 * many normal cards as the rows leave room for, followed by every activity card. Clicking the more
 * button flips stateExpanded, swaps the arrow icon and runs one shared ValueAnimator that resizes
 * the grid, trimming the list back once a collapse ends.
 */
package com.mobile.businesshall.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.control.ConfigManager
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.utils.DensityUtils
import com.mobile.businesshall.widget.expose.ExposeNodeInterface
import kotlinx.android.synthetic.main.bh_view_cards.view.*
import java.util.Locale
import kotlin.math.ceil

/**
 * @description : 通用业务卡片样式
 */
class CardsView : LinearLayout, ExposeNodeInterface {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){

        // Inflating first makes the synthetic views rv_grid, tv_more and tv_name available to
        // every later step of this constructor.
        inflate(getContext(), R.layout.bh_view_cards, this);
        mAdapter = CardsAdapter(getContext())
        rv_grid.adapter = mAdapter
        // The gap between items is divLineHeight converted from dp to pixels.
        rv_grid.addItemDecoration(GridSpacesItemDecoration(
                DensityUtils.dp2px(divLineHeight)))
        ViewUtils.applyTouchEffect(tv_more)
        tv_more.setOnClickListener {
            // Holds the number of activity cards passed to updateCards; the animator listener also
            // sets it when it trims the list.
            var addCount = 0
            // The state flips before anything else, so dr and every later branch describe the
            // state being entered: an up arrow when expanding, a down arrow when collapsing.
            val dr = if(stateExpanded){
                stateExpanded = false
                context.getDrawable(R.drawable.bh_ic_arrow_down)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }else{
                stateExpanded = true
                context.getDrawable(R.drawable.bh_ic_arrow_up)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }

            // On expand, the full list reaches the adapter before the animation, so the extra rows
            // exist while the grid grows. On collapse, the list is trimmed only when the animation
            // reaches its collapsed height.
            if (stateExpanded) {
                val tmpNewData = mutableListOf<Card>()
                mNormal?.let {
                    tmpNewData.addAll(it)
                }
                mActivityData?.let {
                    tmpNewData.addAll(it)
                    addCount = it.size
                }

                mAdapter?.updateCards(tmpNewData, addCount)
            }

            // 动画只在首次点击时创建，高度按当时的布局计算
            if (null == mExpandAnimator) {
                val normalSize = mNormal?.size ?: 0
                val activitySize = mActivityData?.size ?: 0
                // Counts the rows beyond the collapsed ones; e.g. span 3, one common line, 5
                // normal and 2 activity cards gives ceil(7/3) - 1 = 2 extra rows.
                val realMorePart = ceil(((normalSize + activitySize).toFloat() / mSpanCount)) - mCommonLines
                // Both branches yield start as the collapsed height and end as the expanded
                // height. The current grid height (view height minus title and more button) is
                // whichever of the two matches the state being left.
                val (start, end) = when {
                    !stateExpanded -> {
                        val endValue = height - tv_name.height - tv_more.height
                        // Spreads the expanded height plus a fixed 10.9dp over all rows to get one
                        // row's height, then removes the extra rows to find the collapsed height.
                        val commonLineHeight = (endValue + DensityUtils.dp2px(10.9f))/(mCommonLines.toFloat() + realMorePart)
                        val startValue = (endValue - commonLineHeight * realMorePart).toInt()
                        startValue to endValue
                    }
                    else -> {
                        val startValue = height - tv_name.height - tv_more.height
                        // Here the current, collapsed height plus 10.9dp is split over the common
                        // rows only, and the extra rows are added on top.
                        val commonLineHeight = (startValue + DensityUtils.dp2px(10.9f))/mCommonLines
                        val endValue = (startValue + realMorePart*commonLineHeight).toInt()
                        startValue to endValue
                    }
                }

                mExpandAnimator = ValueAnimator.ofInt(start, end)
                mExpandAnimator?.duration = 200
                mExpandAnimator?.addUpdateListener {
                    // The animator always runs from start to end; collapsing mirrors the value so
                    // the height runs from end back down to start.
                    val offset = mExpandAnimator?.animatedValue as Int
                    val height = if (!stateExpanded) {
                        // 收起
                        val realOffset = start + end - offset
                        // Reaching start means the collapse is complete.
                        if(realOffset == start)
                            mAdapter?.let {
                                // Trims only while the adapter still holds every card, so a list
                                // already replaced by refreshData is left alone.
                                if (it.cards?.size == (mNormal?.size ?: 0) + (mActivityData?.size ?: 0)) {
                                    val tmpAdpList = mutableListOf<Card>()
                                    mActivityData?.let {adt ->
                                        addCount = adt.size
                                        // Activity cards take slots from the collapsed rows. The
                                        // bound stays at zero when activity cards fill every slot.
                                        tmpAdpList.addAll(mNormal!!.subList(0, (mSpanCount * mCommonLines - addCount).coerceAtLeast(0)))
                                        tmpAdpList.addAll(adt)
                                    } ?: {
                                        // With no activity cards, the collapsed rows hold exactly
                                        // span times common lines normal cards.
                                        tmpAdpList.addAll(mNormal!!.subList(0, mSpanCount * mCommonLines ))
                                    }()
                                    mAdapter?.updateCards(tmpAdpList, addCount)
                                }
                            }
                        realOffset
                    }else{
                        // 展开
                        offset
                    }
                    // Reassigning layoutParams makes rv_grid lay out again at the animated height.
                    rv_grid.layoutParams.let {
                        it.height = height
                        rv_grid.layoutParams = it
                    }
                }
            }

            // start() on the shared animator reuses the start and end values computed on the first
            // click.
            mExpandAnimator?.start()

            tv_more.setCompoundDrawables(null, null, dr, null)
        }
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BHCardsView, defStyleAttr, 0);
        tv_more.text = ta.getString(R.styleable.BHCardsView_bhcardsview_moreText)

        originSpanCount = ta.getInt(R.styleable.BHCardsView_bhcardsview_spanCount, 3)
        spanAutoFix = ta.getBoolean(R.styleable.BHCardsView_bhcardsview_spanAutoFix, false)

        // The resource integer is added to the declared span count; e.g. a declared 3 plus 1 gives
        // 4 columns. The sum is used only when ConfigManager is enabled, spanAutoFix is set and
        // the sum is positive.
        val fixSpanNum = originSpanCount + context.resources.getInteger(R.integer.bh_cards_view_column_autofix_num)

        mSpanCount = when{
            ConfigManager.isEnabled() && spanAutoFix && fixSpanNum > 0 -> fixSpanNum
            else -> originSpanCount
        }

        mCommonLines = ta.getInt(R.styleable.BHCardsView_bhcardsview_commonLines, 1)

        // A missing title attribute becomes empty text, which the next step hides.
        when {
            (ta.getString(R.styleable.BHCardsView_bhcardsview_title) == null) -> tv_name.text = ""
            else -> tv_name.text = ta.getString(R.styleable.BHCardsView_bhcardsview_title)
        }

        tv_name.visibility = if(TextUtils.isEmpty(tv_name.text.toString()))
            View.GONE else View.VISIBLE

        // refreshData later changes this manager's spanCount in place, so it must stay assigned to
        // rv_grid.
        mLayoutManager = GridLayoutManager(context, mSpanCount)
        rv_grid.layoutManager = mLayoutManager
        mAdapter?.setTitleColor(ta.getColor(R.styleable.BHCardsView_bhcardsview_itemColor, ContextCompat.getColor(context, R.color.bh_blue_ff)));
        mAdapter?.setSubtitleColor(ta.getColor(R.styleable.BHCardsView_bhcardsview_itemDisableColor, ContextCompat.getColor(context, R.color.bh_blue_ff_30)));
        mAdapter?.setDefaultViewType(ta.getInt(R.styleable.BHCardsView_bhcardsview_type, CardsAdapter.VIEW_TYPE_CHARGE))

        ta.recycle()
    }

    /**
     * Read from attributes in the constructor; setting it later changes the span count only at the
     * next refreshData.
     */
    var spanAutoFix = false

    /**
     * Gates disable and enable; when false, both do nothing.
     */
    private var mBindToNumber = false
    private var mAdapter: CardsAdapter? = null
    /**
     * Gap between grid items, in dp.
     */
    private val divLineHeight = 13.08f
    /**
     * Created on the first click of tv_more and reused for every later click.
     */
    private var mExpandAnimator: ValueAnimator? = null
    private var originSpanCount = 3
    private var mSpanCount = originSpanCount
    /**
     * Rows shown while collapsed; the collapsed grid fits mSpanCount * mCommonLines cards.
     */
    private var mCommonLines = 1
    private var stateExpanded = false
    lateinit var mLayoutManager: GridLayoutManager
    /**
     * Cards from the last setData; refreshData and the click handler rebuild the shown list from
     * these.
     */
    private var mNormal: List<Card>? = null
    private var mActivityData: List<Card>? = null
    private var mNotice: String? = null

    fun setTitle(title: String,
                 bold: Boolean = false,
                 textSize: Float? = null,
                 textColor: Int? = null,
                 sidePadding: Int = 0,
                 titleHeight: Int? = null): CardsView {
        // An empty title hides the view and returns at once, leaving the other arguments
        // unapplied.
        if (TextUtils.isEmpty(title)) {
            tv_name.visibility = View.GONE
            return this
        }

        tv_name.visibility = View.VISIBLE

        tv_name.text = title
        textSize?.let {
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it)
        }
        textColor?.let {
            tv_name.setTextColor(it)
        }
        if (bold) tv_name.typeface = Typeface.DEFAULT_BOLD
        titleHeight?.let {
            tv_name.layoutParams.height = DensityUtils.dp2px(it.toFloat())
        }

        // Side padding goes on the start edge: the right edge in right-to-left locales, the left
        // edge otherwise.
        when (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
            View.LAYOUT_DIRECTION_RTL -> tv_name.setPadding(tv_name.paddingLeft, tv_name.paddingTop, sidePadding, tv_name.paddingBottom)
            else -> tv_name.setPadding(sidePadding, tv_name.paddingTop, tv_name.paddingRight, tv_name.paddingBottom)
        }

        return this
    }

    fun setTitleTextColor(color: Int) {
        tv_name.setTextColor(color)
    }

    fun setItemColor(color: Int): CardsView {
        mAdapter?.setTitleColor(color)
        return this;
    }

    fun setBgId(bgId: Int){
        mAdapter?.setNormalBackground(bgId)
    }

    fun setActBgId(bgId: Int): CardsView{
        mAdapter?.setAlertBackground(bgId)
        return this
    }

    /**
     * 设置灰色状态下的。
     */
    fun setItemDisableColor(color: Int): CardsView {
        mAdapter?.setSubtitleColor(color)
        return this
    }

    /**
     * 设置更多按钮文本
     */
    fun setMoreText(moreText: String): CardsView {
        tv_more.text = moreText
        return this;
    }

    /**
     * 设置默认行数
     */
    fun setCommonLines(lines: Int): CardsView {
        // Takes effect at the next refreshData; animator heights already computed by an earlier
        // click stay as they were.
        mCommonLines = lines
        return this;
    }

    /**
     * 设置布局类型
     */
    fun setType(type: Int): CardsView {
        mAdapter?.setDefaultViewType(type)
        return this;
    }

    /**
     * 设置手机号
     */
    fun setPhoneNumber(tag: String?): CardsView {
        mAdapter?.setCardTag(tag)
        return this
    }

    /**
     * 如果需要根据手机号判断 开启此功能
     */
    fun setBindToNumber(bindToNumber: Boolean): CardsView {
        mBindToNumber = bindToNumber
        return this
    }

    fun setValid(valid: Boolean): CardsView {
        mAdapter?.setEnabled(valid)
        return this
    }

    /**
     * 绑定号码时禁用卡片和更多按钮
     */
    fun disable() {
        // Acts only after setBindToNumber(true); otherwise the cards and the more button keep
        // their state.
        if (mBindToNumber) {
            mAdapter?.collapse()
            tv_more.isEnabled = false
        }
    }

    fun enable() {
        if (mBindToNumber) {
            mAdapter?.expand()
            tv_more.isEnabled = true
        }
    }

    /**
     * <p>Description: 设置常规卡片</p>
     */
    fun setData(normal: List<Card>?, activityData: List<Card>?, notice: String? = null, isFree: Boolean? = null) {
        // Replaces both lists, then refreshData rebuilds the visible cards in the current expanded
        // or collapsed state.
        mNormal = normal
        mActivityData = activityData
        mNotice = notice

        refreshData()
    }

    fun refreshData() {
        // Recomputes the span count as the constructor does, so a later change to spanAutoFix
        // takes effect here.
        val fixSpanNum = originSpanCount + context.resources.getInteger(R.integer.bh_cards_view_column_autofix_num)
        mSpanCount = when{
            ConfigManager.isEnabled() && spanAutoFix && fixSpanNum > 0 -> fixSpanNum
            else -> originSpanCount
        }

        mLayoutManager.spanCount = mSpanCount

        // Nothing is refreshed until a normal list exists, even if activity cards are set.
        mNormal?.let { normalList ->
            val count = normalList.size + (mActivityData?.run { this.size } ?: 0)
            // INVISIBLE rather than GONE keeps the button's space when every card already fits,
            // e.g. 3 cards with span 3 and one line.
            tv_more.visibility = if (count > mCommonLines * mSpanCount) View.VISIBLE else View.INVISIBLE

            //重置
            val dr = context.getDrawable(if (!stateExpanded) R.drawable.bh_ic_arrow_down else R.drawable.bh_ic_arrow_up)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            tv_more.setCompoundDrawables(null, null, dr, null)

            val preList = ArrayList<Card>()
            // When expanded, up to 100 rows' worth of slots are allowed.
            val lines = if(stateExpanded) 100 else mCommonLines
            var addCount = 0
            val activityList = mActivityData
            if (activityList == null) {
                mNormal?.let {
                    val preCount = mSpanCount * lines
                    when {
                        it.size > preCount -> preList.addAll(it.subList(0, preCount))
                        else -> preList.addAll(it)
                    }
                }
            } else {
                addCount = activityList.size
                mNormal?.let {
                    // Activity cards take slots first. With span 3 and one line, 2 activity cards
                    // leave room for 1 normal card, and 4 activity cards leave 0 rather than a
                    // negative bound.
                    val preCount = (mSpanCount * lines - addCount).coerceAtLeast(0)
                    when {
                        it.size > preCount -> preList.addAll(it.subList(0, preCount))
                        else -> preList.addAll(it)
                    }
                }
                // All activity cards are appended after the normal ones, even beyond the row
                // limit.
                preList.addAll(mActivityData!!)
            }

            // Passes the count of trailing activity cards and the notice along with the list.
            mAdapter?.updateCards(preList, addCount, mNotice)
        }
    }

    /**
     * <p>Description: 卡片点击事件</p>
     */
    fun setOnCardClick(listener: CardClickListener? = null): CardsView {
        mAdapter?.setClickListener(listener)
        return this
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops a running resize once the view leaves the window; runCatching swallows
        // any exception from these calls.
        runCatching {
            mExpandAnimator?.removeAllListeners()
            mExpandAnimator?.cancel()
        }
        super.onDetachedFromWindow()
    }


}
