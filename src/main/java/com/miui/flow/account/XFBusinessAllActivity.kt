/*
 * Shows the tools of one account sub-entry as a vertical list of icon-and-title rows, and opens
 * the tapped entry through XFDiversionHelper. onCreate looks up the sub-info by the id in the
 * intent extra. If none is found, it finishes before any layout is set. InnerAdapter binds each
 * Diversion to a ViewHolder. BaseAdapterWrapper wraps that adapter to report item clicks, and each
 * click reads its Diversion back from the adapter by position.
 */
package com.miui.flow.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miui.flow.util.XFDiversionHelper
import com.miui.library.base.component.BaseSpringBackActivity
import com.miui.library.base.widget.BaseAdapter
import com.miui.library.base.widget.BaseAdapterWrapper
import com.miui.virtualsim.R

class XFBusinessAllActivity : BaseSpringBackActivity() {
    private lateinit var recyclerView: RecyclerView
    private var subInfo: XFAccountSubInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val submmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        val subInfo = XFAccountMgr.getInstance().findSubInfo(submmId)
        // finish() does not end onCreate, so the return is needed to skip building the layout and
        // list for a missing entry.
        if (subInfo == null) {
            finish()
            return
        }

        appCompatActionBar?.setExpandState(0)
        appCompatActionBar?.setResizable(false)

        // The local val shadows the property of the same name. The property receives the lookup
        // result only after the null check has passed.
        this.subInfo = subInfo

        setContentView(R.layout.xf_activity_business)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val innerAdapter = InnerAdapter()
        // The list shows exactly the sub-info's tools, in their stored order.
        innerAdapter.datas = subInfo.tools
        val adapterWrapper = BaseAdapterWrapper<XFDiversionHelper.Diversion, ViewHolder>(innerAdapter)
        // The click listener is set on the wrapper, not on the inner adapter. The callback
        // receives the adapter and position, so the Diversion comes from the same data the row was
        // bound with.
        adapterWrapper.onItemClickListener = object : BaseAdapterWrapper.OnItemClickListener<XFDiversionHelper.Diversion, ViewHolder> {
            override fun onItemClick(
                adapter: BaseAdapter<XFDiversionHelper.Diversion, ViewHolder>,
                viewHolder: ViewHolder,
                pos: Int,
            ) {
                val diversion = adapter.getData(pos)
                // Each click creates a new helper instance and passes this activity as the context
                // for the diversion.
                XFDiversionHelper().startDiversion(this@XFBusinessAllActivity, diversion)
            }
        }

        recyclerView.adapter = adapterWrapper
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById<TextView>(R.id.tvTitle)
    }

    class InnerAdapter : BaseAdapter<XFDiversionHelper.Diversion, ViewHolder>() {
        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.xf_item_business, parent, false)
            return ViewHolder(view)
        }

        public override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val diversion = getData(position)
            // Rows with a null or empty image URL hide the icon. Holders are recycled, so the else
            // branch must set the icon visible again before loading the image.
            if (diversion.imageUrl.isNullOrEmpty()) {
                holder.ivIcon.visibility = View.GONE
            } else {
                holder.ivIcon.visibility = View.VISIBLE
                Glide.with(holder.ivIcon.context).load(diversion.imageUrl).into(holder.ivIcon)
            }
            holder.tvTitle.text = diversion.title
        }
    }
}
