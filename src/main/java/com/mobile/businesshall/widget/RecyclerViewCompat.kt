/*
 * A RecyclerView that also implements ExposeNodeInterface and returns false from both touch hooks,
 * so it neither takes gestures away from its children nor consumes its own.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.widget.expose.ExposeNodeInterface

/**
 * RecyclerView that ignores all touch events.
 */
class RecyclerViewCompat : RecyclerView, ExposeNodeInterface {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
    }

    /**
     * Not intercepting means child item views still receive their touches.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Returning false leaves the gesture to the parent views.
        return false
    }
}
