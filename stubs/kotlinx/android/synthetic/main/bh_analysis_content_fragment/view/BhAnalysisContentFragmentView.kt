// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_analysis_content_fragment (inside a view), looked up with findViewById(R.id.<id>) on the
// view that holds it, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_analysis_content_fragment.view

import android.view.View
import android.view.ViewGroup
import com.mobile.businesshall.R

val View.operator_1: View get() = findViewById<View>(R.id.operator_1)!!
val View.operator_2: View get() = findViewById<View>(R.id.operator_2)!!
val View.tv_more: View get() = findViewById<View>(R.id.tv_more)!!
val View.tv_app_title: View get() = findViewById<View>(R.id.tv_app_title)!!
val View.app_list: ViewGroup get() = findViewById<ViewGroup>(R.id.app_list)!!
val View.line2: View get() = findViewById<View>(R.id.line2)!!
val View.advertise_1: View get() = findViewById<View>(R.id.advertise_1)!!
val View.advertise_2: View get() = findViewById<View>(R.id.advertise_2)!!
