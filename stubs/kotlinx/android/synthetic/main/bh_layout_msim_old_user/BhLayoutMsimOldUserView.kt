// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_layout_msim_old_user, looked up with findViewById(R.id.<id>) on the
// activity, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_layout_msim_old_user

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.miui.virtualsim.widget.RoundImageView
import com.mobile.businesshall.R

val Activity.tv_product_title: TextView get() = findViewById<TextView>(R.id.tv_product_title)!!
val Activity.tv_product_subtitle: TextView get() = findViewById<TextView>(R.id.tv_product_subtitle)!!
val Activity.bt_button_des: TextView get() = findViewById<TextView>(R.id.bt_button_des)!!
val Activity.iv_bh_icon_old: ImageView get() = findViewById<ImageView>(R.id.iv_bh_icon_old)!!
val Activity.iv_activity: RoundImageView get() = findViewById<RoundImageView>(R.id.iv_activity)!!
