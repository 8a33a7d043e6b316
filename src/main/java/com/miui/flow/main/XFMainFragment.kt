/*
 * Shows a home screen with a notice card, a list of subscription entries, a "more products" card
 * and a banner pager. Data arrives through newInstance or updateData. After the fragment is
 * recreated, the data is rebuilt from saved ids that are resolved again through the account and
 * product managers. Only one subscription entry is expanded at a time, and its id is stored in
 * preferences under "subinfo.expanded" so the choice survives later visits. The host activity
 * supplies IHomeListener for navigation and actions, and calls the IHomeView refresh methods to
 * update single rows or the expanded entry.
 */
package com.miui.flow.main

import android.content.Context
import android.os.Bundle
import android.os.MessageQueue
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.account.XFSubInfoView
import com.miui.flow.app.XFFragment
import com.miui.flow.app.widget.XFAdapter
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFPrefUtils
import com.miui.virtualsim.R

/**
 * Acts as the row click listener and the action listener for its own adapter, and as the home view
 * that the activity refreshes.
 */
class XFMainFragment : XFFragment(), XFAdapter.OnItemClickListener<SubInfoViewHolder>,
    SubInfoViewHolder.OnActionClickListener, IHomeView {
    companion object {
        @JvmStatic
        fun newInstance(
            noticeInfo: XFDiversionHelper.Diversion?,
            subInfoList: List<XFAccountSubInfo>,
            productInfoList: List<XFProductInfo>,
            bannerList: List<XFDiversionHelper.Diversion>?
        ): XFMainFragment {
            // The data is held in plain fields rather than in fragment arguments, so keeping it
            // across recreation depends on onSaveInstanceState and the restore branch in
            // onInflateView.
            val fragment = XFMainFragment()
            fragment.noticeInfo = noticeInfo
            fragment.subInfoList = subInfoList
            fragment.productInfoList = productInfoList
            fragment.bannerList = bannerList
            return fragment
        }
    }

    /**
     * 有关界面控件
     */
    private lateinit var cvNotice: CardView
    private lateinit var tvNotice: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var innerAdapter: InnerAdapter
    private lateinit var cvMore: CardView
    private lateinit var rvBanner: ViewPager
    private lateinit var bannerAdapter: BannerAdapter

    private lateinit var homeListener: IHomeListener
    /**
     * Id of the one entry that should be shown expanded. updateView, onBindViewHolder and
     * onItemClick compare rows against it.
     */
    private var lastExpandSubMmId: String? = null
    /**
     * The view currently shown expanded. Binding and clicks update it, and the refresh methods act
     * only on it.
     */
    private var lastExpandView: XFSubInfoView? = null

    private var noticeInfo: XFDiversionHelper.Diversion? = null
    private lateinit var subInfoList: List<XFAccountSubInfo>
    private lateinit var productInfoList: List<XFProductInfo>
    private var bannerList: List<XFDiversionHelper.Diversion>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IHomeListener, otherwise this cast throws while the
        // fragment attaches.
        activity.let {
            homeListener = it as IHomeListener
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        noticeInfo?.let {
            outState.putParcelable("noticeInfo", it)
        }

        if (this::subInfoList.isInitialized) {
            // Only ids are saved. For example, subscriptions "a" and "b" are stored as ["a","b"],
            // and the full objects are looked up again on restore.
            outState.putStringArray("subInfoIdArray", Array<String>(subInfoList.size) {
                subInfoList[it].subMmId
            })
        }

        if (this::productInfoList.isInitialized) {
            outState.putStringArray("productIdArray", Array<String>(productInfoList.size) {
                productInfoList[it].productId
            })
        }

        bannerList?.let {
            // The list is copied into an ArrayList because putParcelableArrayList accepts only
            // that type.
            outState.putParcelableArrayList("bannerList", ArrayList<XFDiversionHelper.Diversion>(it))
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.xf_fragment_main, container, false)
        contentView?.apply {
            cvNotice = findViewById(R.id.cvNotice)
            tvNotice = cvNotice.findViewById(R.id.tvNotice)
            cvNotice.setOnClickListener {
                noticeInfo?.let {
                    XFDiversionHelper().startDiversion(this@XFMainFragment.activity, it)
                }
            }

            recyclerView = this.findViewById(R.id.recyclerview)
            recyclerView.layoutManager = LinearLayoutManager(this@XFMainFragment.activity)

            cvMore = this.findViewById(R.id.cvMore)
            cvMore.setOnClickListener {
                homeListener.onMoreProductClick(productInfoList)
            }

            rvBanner = this.findViewById(R.id.rvBanner)

            // Restored values overwrite whatever the fields held. An array that is missing or
            // empty becomes an empty list.
            savedInstanceState?.let {
                if (it.containsKey("noticeInfo")) {
                    noticeInfo = it.getParcelable("noticeInfo")
                }

                val subIdArray = it.getStringArray("subInfoIdArray")
                subInfoList = if (subIdArray.isNullOrEmpty()) {
                    emptyList()
                } else {
                    mutableListOf<XFAccountSubInfo>().run {
                        // Ids the account manager no longer finds are dropped. Saved ["a","b"]
                        // with only "a" still known restores a single entry.
                        subIdArray.forEach { subMmId ->
                            XFAccountMgr.getInstance().findSubInfo(subMmId)?.let { subInfo ->
                                add(subInfo)
                            }
                        }
                        this.toList()
                    }
                }

                val productIdArray = it.getStringArray("productIdArray")
                productInfoList = if (productIdArray.isNullOrEmpty()) {
                    emptyList()
                } else {
                    mutableListOf<XFProductInfo>().run {
                        productIdArray.forEach { productId ->
                            XFProductMgr.getInstance().findProductInfoById(productId)?.let { productInfo ->
                                add(productInfo)
                            }
                        }
                        this.toList()
                    }
                }

                if (it.containsKey("bannerList")) {
                    bannerList = it.getParcelableArrayList<XFDiversionHelper.Diversion>("bannerList")?.toList()
                }
            }

            // The views and data are both ready here, so the first draw happens now.
            updateView()
        }

        return contentView
    }

    /**
     * Replaces all four inputs and redraws. If called before the view is inflated, the data is
     * only stored, because updateView returns early.
     */
    fun updateData(
        noticeInfo: XFDiversionHelper.Diversion?,
        subInfoList: List<XFAccountSubInfo>,
        productInfoList: List<XFProductInfo>,
        bannerList: List<XFDiversionHelper.Diversion>?
    ) {
        this.noticeInfo = noticeInfo
        this.subInfoList = subInfoList
        this.productInfoList = productInfoList
        this.bannerList = bannerList
        updateView()
    }

    private fun updateView() {
        // cvNotice is the first view assigned in onInflateView, so its state shows whether the
        // layout exists yet.
        if (!this::cvNotice.isInitialized) return

        // A null notice or an empty title hides the card entirely.
        if (TextUtils.isEmpty(noticeInfo?.title)) {
            cvNotice.visibility = View.GONE
        } else {
            cvNotice.visibility = View.VISIBLE
            tvNotice.text = noticeInfo?.title ?: ""
        }

        // Keeps the stored expanded id only if it is still in the list. Stored "c" with list [a,b]
        // makes "a" the expanded entry and saves it. An empty list leaves lastExpandSubMmId
        // unchanged.
        val subMmId = XFPrefUtils.getString("subinfo.expanded", null)
        if (subInfoList.isNotEmpty()) {
            lastExpandSubMmId = null
            for (sub in subInfoList) {
                if (sub.subMmId == subMmId) {
                    lastExpandSubMmId = subMmId
                    break
                }
            }
            if (TextUtils.isEmpty(lastExpandSubMmId)) {
                lastExpandSubMmId = subInfoList[0].subMmId
                XFPrefUtils.putString("subinfo.expanded", lastExpandSubMmId)
            }
        }

        // A new adapter is built on every update, so all rows are bound again with the current
        // expanded id.
        innerAdapter = InnerAdapter(this)
        innerAdapter.setOnItemClickListener(this)
        innerAdapter.setDatas(subInfoList)
        recyclerView.adapter = innerAdapter

        if (productInfoList.isNotEmpty()) {
            cvMore.visibility = View.VISIBLE
        } else {
            cvMore.visibility = View.GONE
        }

        // The banner setup waits until the main thread is idle. Returning false removes the
        // handler after one run.
        postIdle(MessageQueue.IdleHandler {
            bannerAdapter = BannerAdapter()
            bannerAdapter.datas = bannerList
            rvBanner.adapter = bannerAdapter
            if (bannerAdapter.count > 0) {
                rvBanner.visibility = View.VISIBLE
            } else {
                rvBanner.visibility = View.GONE
            }
            false
        })
    }

    /**
     * A default refresh rebinds only the row with the matching id. The flow and enable types
     * update just the expanded view, and only when it shows the same subscription. Other
     * combinations do nothing.
     */
    override fun refresh(subInfo: XFAccountSubInfo, refreshType: Int) {
        if (refreshType == REFRESH_TYPE_DEFAULT) {
            val position = innerAdapter.datas.indexOfFirst {
                subInfo.subMmId == it.subMmId
            }
            if (position != -1) {
                innerAdapter.notifyItemChanged(position)
            }
            return
        }
        lastExpandView?.let {
            if (it.subInfo.subMmId == subInfo.subMmId) {
                if (refreshType == REFRESH_TYPE_FLOW) {
                    it.updateFlowInfo()
                } else if (refreshType == REFRESH_TYPE_ENABLE) {
                    it.updateActionButton()
                }
            }
        }
    }

    /**
     * The mobile state value is not read. Only the expanded view's action button is redrawn.
     */
    override fun refresh(mobileSate: Int) {
        lastExpandView?.updateActionButton()
    }

    /**
     * The tools action opens a popup when the row is already expanded, and otherwise expands the
     * row first. Every other action is passed to the host with the row's subscription.
     */
    override fun onActionClick(viewHoler: SubInfoViewHolder, action: Int, position: Int) {
        if (action == ACTION_TOOLS) {
            if (viewHoler.svView.isContentVisible()) {
                viewHoler.svView.showToolsPopup(this@XFMainFragment.activity)
            } else {
                onItemClick(viewHoler, position)
            }
        } else {
            // The adapter position is mapped through getDataIndex before the lookup, as in
            // binding.
            val subInfo = innerAdapter.getData(innerAdapter.getDataIndex(position))
            homeListener.onActionClick(subInfo, action)
        }
    }

    /**
     * Clicking the expanded row does nothing. Otherwise the new id is saved, the previous view is
     * collapsed and this one is expanded, so at most one row is open.
     */
    override fun onItemClick(viewHolder: SubInfoViewHolder, position: Int) {
        val subInfo = innerAdapter.getData(innerAdapter.getDataIndex(position))
        if (!viewHolder.svView.isContentVisible()) {
            XFPrefUtils.putString("subinfo.expanded", subInfo.subMmId)
            lastExpandSubMmId = subInfo.subMmId
            lastExpandView?.apply {
                collapse(true)
            }
            lastExpandView = viewHolder.svView
            viewHolder.svView.expand(true)
        }
    }

    /**
     * Binds each row and marks it expanded when its id matches lastExpandSubMmId.
     */
    inner class InnerAdapter(private var onActionClickListener: SubInfoViewHolder.OnActionClickListener) :
        XFAdapter<XFAccountSubInfo, SubInfoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SubInfoViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.xf_item_subinfo,
                    parent,
                    false
                ),
                onActionClickListener
            )
        }

        override fun onBindViewHolder(holder: SubInfoViewHolder, position: Int) {
            val subInfo = getData(getDataIndex(position))
            // Binding also records the expanded view, so lastExpandView follows the row when it is
            // recycled or rebound.
            if (subInfo.subMmId == lastExpandSubMmId) {
                lastExpandView = holder.svView
                holder.svView.bindSubInfo(subInfo, true)
            } else {
                holder.svView.bindSubInfo(subInfo, false)
            }
        }
    }

    /**
     * Pages are inflated fresh in instantiateItem and removed in destroyItem, one page per
     * diversion in datas.
     */
    inner class BannerAdapter : PagerAdapter() {
        var datas: List<XFDiversionHelper.Diversion>? = null

        fun getData(position: Int): XFDiversionHelper.Diversion? {
            // Returns null when no list is set. The position is not range-checked here.
            return datas?.get(position)
        }

        override fun getCount(): Int {
            // A null list counts as zero pages, which hides the pager in updateView.
            return datas?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val diversion = getData(position)
            val itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.xf_item_ad, container, false)
            itemView.setOnClickListener {
                // Each page starts the diversion it was created for, captured when the page was
                // built.
                XFDiversionHelper().startDiversion(this@XFMainFragment.activity, diversion)
            }
            val imgView = itemView.findViewById<ImageView>(R.id.ivImage)
            // Loads the diversion's image into ivImage through Glide using the application
            // context.
            Glide.with(activity!!.applicationContext).load(diversion?.imageUrl)
                .into(imgView)
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself, so identity comparison matches a page
            // to its key.
            return view === obj
        }
    }
}
