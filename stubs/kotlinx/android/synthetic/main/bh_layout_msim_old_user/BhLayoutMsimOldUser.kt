// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_layout_msim_old_user.xml: one property per view id that the code reads, found
// by id in the activity, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_layout_msim_old_user

import android.app.Activity
import com.mobile.businesshall.R

val Activity.bt_button_des: android.widget.TextView
    get() = findViewById(R.id.bt_button_des)

val Activity.iv_activity: com.mobile.businesshall.widget.RoundImageView
    get() = findViewById(R.id.iv_activity)

val Activity.iv_bh_icon_old: android.widget.ImageView
    get() = findViewById(R.id.iv_bh_icon_old)

val Activity.tv_product_subtitle: android.widget.TextView
    get() = findViewById(R.id.tv_product_subtitle)

val Activity.tv_product_title: android.widget.TextView
    get() = findViewById(R.id.tv_product_title)
