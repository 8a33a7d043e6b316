// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_analysis_app_usage_view.xml: one property per view id that the code reads, found
// by id in the inflated view, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_analysis_app_usage_view.view

import android.view.View
import com.mobile.businesshall.R

val View.image_traffic: android.widget.ImageView
    get() = findViewById(R.id.image_traffic)

val View.iv_icon: android.widget.ImageView
    get() = findViewById(R.id.iv_icon)

val View.text_traffic_values: android.widget.TextView
    get() = findViewById(R.id.text_traffic_values)

val View.tv_appname: android.widget.TextView
    get() = findViewById(R.id.tv_appname)
