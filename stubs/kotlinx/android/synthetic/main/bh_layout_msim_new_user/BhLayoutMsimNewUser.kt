// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_layout_msim_new_user.xml: one property per view id that the code reads, found
// by id in the activity, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_layout_msim_new_user

import android.app.Activity
import com.mobile.businesshall.R

val Activity.layout_new_item_container: android.widget.LinearLayout
    get() = findViewById(R.id.layout_new_item_container)

val Activity.tv_use_right_new: android.widget.TextView
    get() = findViewById(R.id.tv_use_right_new)
