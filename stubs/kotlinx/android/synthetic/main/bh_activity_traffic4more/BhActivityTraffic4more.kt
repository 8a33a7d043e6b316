// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic,
// retired from Kotlin 2) generates for layout bh_activity_traffic4more.xml: one property per view id that the code reads, found
// by id in the activity, typed as the layout declares it.
package kotlinx.android.synthetic.main.bh_activity_traffic4more

import android.app.Activity
import com.mobile.businesshall.R

/**
 * Each read here calls findViewById again, whereas the code the plugin generates for an activity
 * keeps each view it finds in a per-activity cache and returns the cached view on later reads.
 */
val Activity.btn_reload: android.widget.Button
    get() = findViewById(R.id.btn_reload)

val Activity.et_number: android.widget.EditText
    get() = findViewById(R.id.et_number)

val Activity.iv_edit: android.widget.ImageView
    get() = findViewById(R.id.iv_edit)

val Activity.iv_pick_contact: android.widget.ImageView
    get() = findViewById(R.id.iv_pick_contact)

val Activity.iv_traffic_activity: com.mobile.businesshall.widget.RoundImageView
    get() = findViewById(R.id.iv_traffic_activity)

val Activity.layout_has_network: android.widget.LinearLayout
    get() = findViewById(R.id.layout_has_network)

val Activity.layout_has_sim: androidx.constraintlayout.widget.ConstraintLayout
    get() = findViewById(R.id.layout_has_sim)

val Activity.layout_home_root: miuix.springback.view.SpringBackLayout
    get() = findViewById(R.id.layout_home_root)

val Activity.layout_misim_recommend: android.widget.LinearLayout
    get() = findViewById(R.id.layout_misim_recommend)

val Activity.layout_no_network: android.widget.LinearLayout
    get() = findViewById(R.id.layout_no_network)

val Activity.layout_traffic_activity: android.widget.FrameLayout
    get() = findViewById(R.id.layout_traffic_activity)

val Activity.ll_traffic: android.widget.LinearLayout
    get() = findViewById(R.id.ll_traffic)

val Activity.rl_save: android.widget.LinearLayout
    get() = findViewById(R.id.rl_save)

val Activity.rl_tags: android.widget.LinearLayout
    get() = findViewById(R.id.rl_tags)

val Activity.rl_traff: android.widget.LinearLayout
    get() = findViewById(R.id.rl_traff)

val Activity.rv_recent: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_recent)

val Activity.rv_tags: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_tags)

val Activity.tv_info: android.widget.TextView
    get() = findViewById(R.id.tv_info)

val Activity.tv_save: android.widget.TextView
    get() = findViewById(R.id.tv_save)

val Activity.tv_wrong: android.widget.TextView
    get() = findViewById(R.id.tv_wrong)

val Activity.v_mask: android.widget.ImageView
    get() = findViewById(R.id.v_mask)

val Activity.v_phone_number: android.widget.LinearLayout
    get() = findViewById(R.id.v_phone_number)

val Activity.v_scroll: android.widget.ScrollView
    get() = findViewById(R.id.v_scroll)
