/*
 * A drawable speech bubble: a rounded rectangle in one paint colour, with a triangular arrow
 * rising from its top edge. onBoundsChange builds the arrow path from the bounds width and the
 * arrow properties. draw then fills the rectangle below the arrow's height, followed by the path.
 * Every property setter invalidates the drawable so it is redrawn.
 */
package com.mobile.businesshall.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.utils.CommonUtil
import kotlin.math.PI
import kotlin.math.tan

class TriangleBuble : Drawable() {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The path is rebuilt only in onBoundsChange, so arrow properties changed later appear after
     * the next bounds change.
     */
    var path: Path = Path()
    /**height of the triangle*/
    var triangleHeight = CommonUtil.dp2Px(ModuleApplication.getApplicationContext(), 10f).toFloat()
        set(value) {
            field = value
            invalidateSelf()
        }

    /**angle of the arrow sides, in radians*/
    var triangleStartRadians = 45f * PI.toFloat() / 180f
        set(value) {
            field = value
            invalidateSelf()
        }

    /**arrow start position*/
    var triangleStartDrawPercent = 0.2f
        set(value) {
            field = value
            invalidateSelf()
        }

    /**corner radius*/
    var conners = 50f
        set(value) {
            field = value
            invalidateSelf()
        }

    /**Bubble color*/
    var color = Color.GRAY
        set(value) {
            field = value
            mPaint.color = field
            invalidateSelf()
        }

    init {
        // Applies the default grey, because a property's initial value bypasses its setter.
        mPaint.color = color
    }

    override fun draw(canvas: Canvas) {
        val oldRect = bounds
        // The rectangle starts triangleHeight below the top so that the arrow fills that strip;
        // conners is used for both corner radii.
        canvas.drawRoundRect(oldRect.left.toFloat(), triangleHeight + oldRect.top, oldRect.right.toFloat(), oldRect.bottom.toFloat(),
                conners, conners, mPaint)

        canvas.drawPath(path, mPaint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        path.reset()
        // The apex is at width times triangleStartDrawPercent at y 0. Each base corner is
        // triangleHeight / tan(angle) to the side of it, at y triangleHeight. For width 200,
        // percent 0.2, height 30 and 45 degrees, the points are (10,30), (40,0) and (70,30).
        path.moveTo(((bounds.right - bounds.left) * triangleStartDrawPercent - triangleHeight / tan(triangleStartRadians.toDouble())).toFloat(), triangleHeight)
        path.lineTo((bounds.right - bounds.left) * triangleStartDrawPercent, 0f)
        path.lineTo(((bounds.right - bounds.left) * triangleStartDrawPercent + triangleHeight / tan(triangleStartRadians.toDouble())).toFloat(), triangleHeight)
        path.close()
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.setColorFilter(colorFilter)
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        // Reported as translucent because the rounded corners and the arrow leave transparent
        // pixels.
        return PixelFormat.TRANSLUCENT
    }
}
