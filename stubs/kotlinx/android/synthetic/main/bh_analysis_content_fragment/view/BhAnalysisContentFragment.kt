// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_analysis_content_fragment.xml: one property per view id that the code reads, found
// by id in the inflated view, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_analysis_content_fragment.view

import android.view.View
import com.mobile.businesshall.R

val View.advertise_1: android.widget.LinearLayout
    get() = findViewById(R.id.advertise_1)

val View.advertise_2: android.widget.LinearLayout
    get() = findViewById(R.id.advertise_2)

val View.app_list: android.widget.LinearLayout
    get() = findViewById(R.id.app_list)

val View.chart_bar_view: com.mobile.businesshall.ui.analysis.ui.ChartBarView
    get() = findViewById(R.id.chart_bar_view)

val View.line2: android.view.View
    get() = findViewById(R.id.line2)

val View.operator_1: android.widget.LinearLayout
    get() = findViewById(R.id.operator_1)

val View.operator_2: android.widget.LinearLayout
    get() = findViewById(R.id.operator_2)

val View.tv_app_title: android.widget.TextView
    get() = findViewById(R.id.tv_app_title)

val View.tv_more: android.widget.TextView
    get() = findViewById(R.id.tv_more)
