// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_layout_msim_new_user, looked up with findViewById(R.id.<id>) on the
// activity, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_layout_msim_new_user

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.mobile.businesshall.R

val Activity.layout_new_item_container: ViewGroup get() = findViewById<ViewGroup>(R.id.layout_new_item_container)!!
val Activity.tv_use_right_new: TextView get() = findViewById<TextView>(R.id.tv_use_right_new)!!
