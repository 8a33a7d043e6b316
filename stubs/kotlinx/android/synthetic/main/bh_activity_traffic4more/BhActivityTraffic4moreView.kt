// Stand-in for Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic), which Kotlin no longer
// ships: one property per view id of layout bh_activity_traffic4more, looked up with findViewById(R.id.<id>) on the
// activity, as the plugin did (no view cache; a missing view throws).
package kotlinx.android.synthetic.main.bh_activity_traffic4more

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.virtualsim.widget.RoundImageView
import com.mobile.businesshall.R

val Activity.et_number: EditText get() = findViewById<EditText>(R.id.et_number)!!
val Activity.iv_pick_contact: ImageView get() = findViewById<ImageView>(R.id.iv_pick_contact)!!
val Activity.iv_edit: View get() = findViewById<View>(R.id.iv_edit)!!
val Activity.tv_save: View get() = findViewById<View>(R.id.tv_save)!!
val Activity.tv_wrong: TextView get() = findViewById<TextView>(R.id.tv_wrong)!!
val Activity.tv_info: TextView get() = findViewById<TextView>(R.id.tv_info)!!
val Activity.v_mask: View get() = findViewById<View>(R.id.v_mask)!!
val Activity.v_phone_number: View get() = findViewById<View>(R.id.v_phone_number)!!
val Activity.v_scroll: ScrollView get() = findViewById<ScrollView>(R.id.v_scroll)!!
val Activity.rv_recent: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_recent)!!
val Activity.rv_tags: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_tags)!!
val Activity.rl_tags: View get() = findViewById<View>(R.id.rl_tags)!!
val Activity.rl_save: View get() = findViewById<View>(R.id.rl_save)!!
val Activity.rl_traff: View get() = findViewById<View>(R.id.rl_traff)!!
val Activity.ll_traffic: ViewGroup get() = findViewById<ViewGroup>(R.id.ll_traffic)!!
val Activity.layout_has_network: View get() = findViewById<View>(R.id.layout_has_network)!!
val Activity.layout_no_network: View get() = findViewById<View>(R.id.layout_no_network)!!
val Activity.layout_has_sim: View get() = findViewById<View>(R.id.layout_has_sim)!!
val Activity.layout_home_root: View get() = findViewById<View>(R.id.layout_home_root)!!
val Activity.layout_misim_recommend: ViewGroup get() = findViewById<ViewGroup>(R.id.layout_misim_recommend)!!
val Activity.layout_traffic_activity: View get() = findViewById<View>(R.id.layout_traffic_activity)!!
val Activity.iv_traffic_activity: RoundImageView get() = findViewById<RoundImageView>(R.id.iv_traffic_activity)!!
val Activity.btn_reload: View get() = findViewById<View>(R.id.btn_reload)!!
