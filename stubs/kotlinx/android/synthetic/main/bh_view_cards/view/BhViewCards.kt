// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_view_cards.xml: one property per view id that the code reads, found
// by id in the inflated view, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_view_cards.view

import android.view.View
import com.mobile.businesshall.R

val View.rv_grid: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_grid)

val View.tv_more: android.widget.TextView
    get() = findViewById(R.id.tv_more)

val View.tv_name: android.widget.TextView
    get() = findViewById(R.id.tv_name)
