/*
 * LinearLayout carrying the ExposeNodeInterface marker, with no behavior of its own; the shorter
 * constructors pass null attributes and style 0 to the full one.
 */
package com.mobile.businesshall.widget.expose

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ExposeLinearLayout : LinearLayout, ExposeNodeInterface {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

}
