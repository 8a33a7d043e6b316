// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_view_cards (inside a view), looked up with findViewById(R.id.<id>) on the
// view that holds it, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_view_cards.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R

val View.rv_grid: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_grid)!!
val View.tv_more: TextView get() = findViewById<TextView>(R.id.tv_more)!!
val View.tv_name: TextView get() = findViewById<TextView>(R.id.tv_name)!!
