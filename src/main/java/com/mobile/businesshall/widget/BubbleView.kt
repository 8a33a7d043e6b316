/*
 * TextView that draws a speech-bubble background behind its text: an optional stroke outline, a
 * filled rounded body, a drop shadow and an optional triangle pointer on the top or bottom edge.
 * init reads the attributes, sets up the paints and computes the fixed bubble height. onMeasure
 * adds the text width and the shadow margins. onDraw draws the bubble, mirrored for right-to-left
 * locales, and then draws the text shifted so it sits over the body. The stroke pass and the fill
 * pass share one drawing path, and delta insets the fill by the stroke width.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mobile.businesshall.R
import com.mobile.businesshall.utils.DensityUtils
import java.util.Locale

/**
 * TextView显示气泡样式的自定义view，
 */
class BubbleView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var bgColor: Int = 0
    private var labelHeight: Int = 0
    private var mHeight: Int = 0
    private var mWidth: Int = 0
    private var mRadius: Int = 0
    private var isRtl: Boolean = false

    private var mPaint = Paint()
    private var mStrokePaint = Paint()

    private var triangleDirection: Int = 0

    // Half the base width of the pointer as well as its height. A triangleHeight attribute value
    // replaces it, and it falls back to 15 px when that attribute is missing.
    var triangleHeight: Int = DensityUtils.dp2px(8.8f + 1f)     //三角形的高度
    // Horizontal position of the pointer apex, measured from the bubble's left edge before any RTL
    // mirroring.
    var triangleStart: Float = DensityUtils.dp2px(30f).toFloat()//三角形的起始点

    private var strokeColor: Int = 0        //控件的边框色
    private var strokeWidth: Int = 0        //边框的宽度

    private var mShadowDx: Float = 0f     //x 方向的偏移量
    private val mShadowDy: Float = 25f     //y 方向的偏移量
    private val mShadowRadius: Float = DensityUtils.dp2px(9.45f + 1f).toFloat()

    //阴影的四个区域大小
    val startShadow = Math.max(mShadowRadius - mShadowDx, 0f)
    // These margins are added around the bubble in onMeasure so the shadow is not clipped. Because
    // mShadowDy is a fixed 25 px, topShadow is zero whenever the shadow radius in pixels is below
    // 25, and bottomShadow then holds the whole offset.
    val endShadow = mShadowRadius + mShadowDx
    val topShadow = Math.max(mShadowRadius - mShadowDy, 0f)
    val bottomShadow = mShadowRadius + mShadowDy

    var mCamera = Camera()

    init {
        init(context, attrs, defStyleAttr)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BubbleView)

            bgColor = a.getColor(R.styleable.BubbleView_bubbleColor, Color.TRANSPARENT)
            strokeColor = a.getColor(R.styleable.BubbleView_bubbleStrokeColor, Color.TRANSPARENT)
            strokeWidth = a.getDimensionPixelOffset(R.styleable.BubbleView_bubbleStrokeWidth, 0)
            triangleHeight =
                a.getDimensionPixelOffset(R.styleable.BubbleView_triangleHeight, 15)
            triangleDirection = a.getInt(R.styleable.BubbleView_triangleDirection, 0)

            a.recycle()
        }
        gravity = Gravity.CENTER
        initPaint()
        initStrokePaint()
        // Must run after initPaint, because fontHeight reads mPaint, whose text size is copied
        // from the view there. Example: a font height of 30 with 5 px padding top and bottom gives
        // labelHeight 40.
        labelHeight = fontHeight + paddingTop + paddingBottom
        // Reserves one triangle band above and one below the body, plus the stroke on both sides.
        // Continuing the example with triangleHeight 15 and strokeWidth 2, this gives 40 + 30 + 4
        // = 74.
        mHeight = labelHeight + triangleHeight * 2 + strokeWidth * 2
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is computed from the text, not from the measure specs. It uses mPaint's text size
        // as it was when the view was built.
        mWidth = paddingStart + getFontWidth() + paddingEnd + strokeWidth * 2

        // The two triangle bands are subtracted, so the measured height is the body plus its
        // stroke plus the shadow margins. In the example with topShadow 0 and bottomShadow 52,
        // that is 74 + 52 - 30 = 96.
        setMeasuredDimension(
            (mWidth + startShadow + endShadow).toInt(),
            (mHeight + topShadow + bottomShadow - 2 * triangleHeight).toInt()
        )
    }

    fun initPaint() {
        mPaint.isAntiAlias = true
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND

        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.isDither = true

        mPaint.textSize = this.textSize
        mPaint.strokeWidth = strokeWidth.toFloat()
    }

    fun initStrokePaint() {
        mStrokePaint = Paint()
        mStrokePaint.isAntiAlias = true
        mStrokePaint.style = Paint.Style.FILL
        mStrokePaint.isDither = true

        mStrokePaint.strokeWidth = strokeWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {

        canvas.save()
        // A 180° Y rotation applied about the horizontal centre mirrors only the bubble, so the
        // pointer sits triangleStart from the right edge. The text is drawn after restore and is
        // not mirrored.
        if (isRtl()) {
            mCamera.save()
            canvas.translate(width / 2f, 0f)
            mCamera.rotateY(180f)
            mCamera.applyToCanvas(canvas)
            mCamera.restore()
            canvas.translate(-width / 2f, 0f)
        }
        // The upward shift by triangleHeight puts the body's top edge at topShadow, so a top
        // pointer is drawn into the top shadow margin.
        canvas.translate(startShadow, topShadow - triangleHeight)
        //      绘制气泡背景
        drawView(canvas)
        canvas.restore()

        // super.onDraw centres the text over the full measured height, which includes both shadow
        // margins. Moving up by half their difference centres it over the body. In the example
        // that is a move of 26 px up.
        canvas.save()
        //      canvas 利用gravity居中后在Y轴的偏移量
        canvas.translate(0f, -(bottomShadow - topShadow) / 2)
        //     绘制 text
        super.onDraw(canvas)
        canvas.restore()
    }

    /**
     * 绘制气泡
     */
    private fun drawView(canvas: Canvas) {
        //      绘制气泡边界
        if (strokeColor != Color.TRANSPARENT.toInt() && strokeWidth != 0) {
            mStrokePaint.color = strokeColor

            // The outline corner radius is the stroke width larger than the fill radius, so the
            // two curves stay concentric. For labelHeight 40 and strokeWidth 2, the outline radius
            // is 12 and the fill radius is 10.
            mRadius = strokeWidth + labelHeight / 4

            mStrokePaint.setShadowLayer(
                mShadowRadius,
                mShadowDx,
                mShadowDy,
                Color.parseColor("#1f000000")
            )   //绘制阴影
            //        绘制矩形区域
            drawRound(canvas, mStrokePaint, 0)
            // The shadow is cleared before the pointer is drawn, so only the rounded body casts a
            // shadow.
            mStrokePaint.clearShadowLayer()

            drawTriangle(canvas, mStrokePaint, 0)
        }

        //      绘制气泡背景(默认背景透明)
        if (bgColor != Color.TRANSPARENT.toInt()) {
            mPaint.color = bgColor

            mRadius = labelHeight / 4

            mPaint.setShadowLayer(
                mShadowRadius,
                mShadowDx,
                mShadowDy,
                Color.parseColor("#1f000000")
            )   //绘制阴影
            //        绘制矩形区域
            drawRound(canvas, mPaint, strokeWidth)

            mPaint.clearShadowLayer()

            drawTriangle(canvas, mPaint, strokeWidth)
        }
    }

    /**
     * 绘制矩形区域
     *
     * @param delta 缩进像素点
     */
    private fun drawRound(canvas: Canvas, paint: Paint, delta: Int) {
        // The rectangle spans only the area between the two triangle bands, inset by delta on
        // every side. With delta set to the stroke width, the filled body leaves the stroke
        // showing as a border.
        canvas.drawRoundRect(
            delta.toFloat(),
            delta + triangleHeight.toFloat(),
            (mWidth - delta).toFloat(),
            (mHeight - triangleHeight - delta).toFloat(),
            mRadius.toFloat(),
            mRadius.toFloat(),
            paint
        )
    }

    /**
     * 绘制三角形
     */
    private fun drawTriangle(canvas: Canvas, paint: Paint, delta: Int) {
        val mPath = Path()
        // 1 puts the pointer on top and 2 puts it at the bottom. Any other value, including the
        // default 0, draws no pointer.
        when (triangleDirection) {
            1 -> {
                //              三角形在顶部
                mPath.moveTo((triangleStart - triangleHeight + delta / 2f), triangleHeight + delta.toFloat())
                // The base lies on the body edge, triangleHeight + delta from the top, and its
                // width is 2·triangleHeight − delta. The apex sits at 1.5·delta. With delta 0 the
                // apex touches y = 0, and for the fill pass it is pulled inward.
                mPath.lineTo(triangleStart, delta + delta / 2f)
                mPath.lineTo((triangleStart + triangleHeight - delta / 2f), triangleHeight + delta.toFloat())
            }
            2 -> {
                //              三角形在底部
                mPath.moveTo(
                    (triangleStart - triangleHeight + delta / 2f),
                    mHeight - triangleHeight - delta.toFloat()
                )
                // This mirrors the top case against mHeight: the base lies on the body's bottom
                // edge and the apex sits 1.5·delta above mHeight.
                mPath.lineTo(triangleStart, mHeight - delta - delta / 2f)
                mPath.lineTo(
                    (triangleStart + triangleHeight - delta / 2f),
                    mHeight - triangleHeight - delta.toFloat()
                )
            }
            else -> return
        }

        canvas.drawPath(mPath, paint)
    }

    /**
     * 获取字体高度
     */
    private val fontHeight: Int
        get() {
            val fm = mPaint.fontMetrics
            // Ascent is negative, so descent − ascent gives the full line height, rounded to whole
            // pixels.
            return Math.round(fm.descent - fm.ascent)

        }

    /**
     * 获取字体的宽度
     */
    private fun getFontWidth(): Int {

        // Measures the current text with mPaint; onMeasure calls it on every measure pass.
        return mPaint.measureText(text.toString()).toInt()
    }

    // Takes a colour resource id, not a colour value, and resolves it through ContextCompat.
    fun setBubbleColor(color: Int) {
        bgColor = ContextCompat.getColor(context, color)
        invalidate()
    }

    // Takes a colour resource id. The width only changes drawing; mHeight was computed in init and
    // is not recalculated here.
    fun setStroke(color: Int, width: Int) {
        strokeColor = ContextCompat.getColor(context, color)
        strokeWidth = width
        invalidate()
    }

    // Reads the default locale rather than the view's own layout direction.
    fun isRtl(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

}
