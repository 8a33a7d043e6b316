// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_analysis_app_usage_view (inside a view), looked up with findViewById(R.id.<id>) on the
// view that holds it, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_analysis_app_usage_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mobile.businesshall.R

val View.iv_icon: ImageView get() = findViewById<ImageView>(R.id.iv_icon)!!
val View.tv_appname: TextView get() = findViewById<TextView>(R.id.tv_appname)!!
val View.text_traffic_values: TextView get() = findViewById<TextView>(R.id.text_traffic_values)!!
val View.image_traffic: View get() = findViewById<View>(R.id.image_traffic)!!
