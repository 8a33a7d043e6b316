/*
 * Drives the home screen's RecyclerView, where each card is one view type and the ordered list of
 * types on screen is rebuilt from a set of flags whenever state changes. Each update or setter
 * method stores its payload, recomputes an availability flag from it and calls refresh, which runs
 * buildTypeList and then notifyDataSetChanged so the item count and types stay in step.
 * getItemCount and getItemViewType read typeList, onCreateViewHolder inflates one layout per type,
 * and onBindViewHolder hands each holder the fields stored by the updates. Every update method
 * also sets isDataLoadSuccess back to true, so any arriving payload clears the network failure
 * state.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.RecommendResponse.Data.ActivityData
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactIndexTrafficQuery
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactIndexVirtualCard
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactNoCard
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.NoCardRecommendHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.HasCardRecommendHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.PackageHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.RechargeHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.SimRecommendHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.TrafficHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.TrafficServiceHolder
import com.mobile.businesshall.ui.main.home.homeDecompose.holder.TrafficNumberView
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.utils.StringUtils
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.widget.PackageDataView

/**
 * context is used only to create the inflater; onPackageWidgetClickListener goes to PackageHolder,
 * and the nullable listener goes to RechargeHolder and TrafficHolder.
 */
class ContainerAdapter(
    var context: Context,
    var onPackageWidgetClickListener: PackageDataView.OnPackageWidgetClickListener,
    var listener: CardClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created once from the constructor context, so assigning a new context later does not change
     * the inflater used for cards.
     */
    var inflater = LayoutInflater.from(context)
    /**
     * Ordered view types currently shown; an adapter position is an index into this list, and
     * buildTypeList replaces its contents on every refresh.
     */
    var typeList: ArrayList<Int> = ArrayList()
    var simInfoList: ArrayList<SimInfo> = ArrayList()
    var hasCard = false // 默认无卡
    var isShowRecommend = false
    /**
     * Set by bindSims and selectSim without a range check against simInfoList; it picks the slot
     * passed to PackageHolder and TrafficNumberView and the one traffic data is matched against.
     */
    var currentSimPosition = 0 // 当前选中的卡槽位置
    var activityDataList: List<ActivityData>? = null
    var productGroup: CommonProduct? = null
    var productTitle: String? = null
    var productBtnDesc: String? = null
    /**
     * Only overwritten when updateProduct receives a non-null status, so an update with null keeps
     * the previous value.
     */
    var productStatus = false
    var productListGroup: List<CommonProduct>? = null
    var title: String? = null
    var desc: String? = null
    var contactNoCard: ContactNoCard? = null
    var trafficProduct: CommonProduct? = null
    var trafficServiceTitle: String? = null
    var trafficQueryList: List<ContactIndexTrafficQuery>? = null
    var simInfo: SimInfo? = null
    var virtualCardList: List<ContactIndexVirtualCard>? = null

    // 数据加载成功标志，为 false 时只显示网络异常卡片
    var isDataLoadSuccess = true
    /**
     * Passed to the bottom items holder at bind time, so it must be set before the refresh that
     * binds that card.
     */
    var editNumberListener: BottomEditNumberListener? = null

    /**
     * View type ids must stay distinct and each must have a branch in onCreateViewHolder, which
     * throws for any other value; display order comes from buildTypeList, not from these numbers.
     */
    companion object {
        const val TYPE_PACKAGE = 0
        const val TYPE_NO_SIM = 1
        const val TYPE_SIM_RECOMMEND = 2
        const val TYPE_HAS_CARD_RECOMMEND = 3
        const val TYPE_RECHARGE = 4
        const val TYPE_TRAFFIC = 5
        const val TYPE_TRAFFIC_SERVICE = 6
        const val TYPE_NO_CARD_RECOMMEND = 7
        const val TYPE_BOTTOM_ITEMS = 8
        const val TYPE_NETWORK_FAILURE = 9
        const val RECHARGE_KEY = "recharge"
        const val TRAFFIC_KEY = "traffic"
        const val MORE_SERVICE_KEY = "more_service"

        // 卡片 key 与 viewType 的映射
        var keyTypeMap: MutableMap<String, Int> = mutableMapOf(
            RECHARGE_KEY to TYPE_RECHARGE,
            TRAFFIC_KEY to TYPE_TRAFFIC,
            MORE_SERVICE_KEY to TYPE_TRAFFIC_SERVICE
        )
    }

    /**
     * Stays false until the first bindSims call; until then neither the package card nor the
     * no-SIM card is built.
     */
    var simLoaded = false
    /**
     * Accepts null, which typeList never holds and so yields -1; a returned index is valid only
     * until the next refresh rebuilds the list.
     */
    fun indexOfType(type: Int?): Int {
        return typeList.indexOf(type) // 获取指定类型的位置，-1表示不存在
    }

    /**
     * Clears before copying, so each call replaces the slot list rather than appending; index is
     * stored as given.
     */
    fun bindSims(sims: List<SimInfo>, index: Int) {
        simLoaded = true
        simInfoList.clear()
        simInfoList.addAll(sims)
        currentSimPosition = index
        refresh()
    }

    /**
     * Whether the selected slot holds a SIM card; the package and product cards need one.
     */
    fun setCardPresent(present: Boolean) {
        hasCard = present
        refresh()
    }

    /**
     * A virtual SIM gets the recommendation instead of the operator's product cards.
     */
    fun setRecommendShown(shown: Boolean) {
        isShowRecommend = shown
        refresh()
    }

    /**
     * false when the data could not be loaded: only the network failure card is shown on the next
     * refresh.
     */
    fun setDataReady(ready: Boolean) {
        // Unlike the other setters this does not refresh; the value takes effect at the next
        // refresh, and any update method resets it to true before refreshing.
        isDataLoadSuccess = ready
    }

    /**
     * Only the index changes; flags computed earlier for the previous slot, such as trafficMatched
     * and productListAvailable, are not recomputed here.
     */
    fun selectSim(index: Int) {
        currentSimPosition = index
        refresh()
    }

    fun updateServiceProduct(product: CommonProduct?, title: String?) {
        isDataLoadSuccess = true
        this.trafficProduct = product
        this.trafficServiceTitle = title
        // The service card counts as available when the product's data or its activityData is
        // non-empty according to StringUtils.isEmpty; `or` evaluates both sides.
        serviceAvailable = !StringUtils.isEmpty(product?.data) or !StringUtils.isEmpty(product?.activityData)
        refresh()
    }

    fun updateProduct(
        group: CommonProduct?,
        btnDesc: String?,
        title: String?,
        status: Boolean? = null
    ) {
        isDataLoadSuccess = true
        productGroup = group
        productTitle = title
        productBtnDesc = btnDesc
        if (status != null) {
            productStatus = status
        }
        // Same rule as the service product: non-empty data or activityData makes the recharge card
        // eligible.
        productAvailable = !StringUtils.isEmpty(group?.data) or !StringUtils.isEmpty(group?.activityData)
        refresh()
    }

    fun updateTrafficProducts(
        list: List<CommonProduct>?,
        btnDesc: String?,
        title: String?,
        status: Boolean? = null
    ) {
        isDataLoadSuccess = true
        productListGroup = list
        this.title = title
        this.desc = btnDesc
        if (status != null) {
            trafficStatus = status
        }
        // 有标题时过滤掉 dataFlag 为 disable 的商品
        productListAvailable = !StringUtils.isEmpty(
            list?.filter {
                // Disabled items are dropped only when a title is present. Example: title "x" with
                // items [disabled with data, enabled with empty data and activityData] leaves
                // nothing after both filters, so the flag is false; with an empty title the
                // disabled item survives and the flag is true.
                !(!TextUtils.isEmpty(title) && TextUtils.equals(it.dataFlag, "disable"))
            }?.filter {// 过滤没有数据的商品
                (it.data?.isNotEmpty() == true) || (it.activityData?.isNotEmpty() == true)
            }
        )
        try {
            // When the selected slot's operation is "MIMOBILE" the traffic card is suppressed
            // whatever the list holds; if the slot lookup throws, for example while simInfoList is
            // empty, the flag keeps the value computed above.
            if (simInfoList[currentSimPosition].operation == "MIMOBILE") {//移动人群去除df卡片
                productListAvailable = false
            }
        } catch (e: Exception) {
        }
        refresh()
    }

    fun updateActivityData(list: List<ActivityData>?) {

        isDataLoadSuccess = true
        activityDataList = list
        // The recommendation card for users with a card depends only on the list being non-empty.
        activityAvailable = !StringUtils.isEmpty(list)
        refresh()
    }

    fun updateContactNoCard(contactCard: ContactNoCard?) {
        isDataLoadSuccess = true
        contactNoCard = contactCard
        // Only the data inside the contact payload decides whether the no-card recommendation can
        // appear.
        contactCardAvailable = !StringUtils.isEmpty(contactCard?.data)
        refresh()
    }

    fun updateTrafficQuery(list: List<ContactIndexTrafficQuery>?, simInfo: SimInfo) {
        isDataLoadSuccess = true
        trafficQueryList = list
        this.simInfo = simInfo
        // Needs a non-empty list and the query's SIM having the same imsi as the selected slot,
        // looked up via StringUtils.safeGet; data fetched for slot 0 is ignored while slot 1 is
        // selected.
        trafficMatched =
            !StringUtils.isEmpty(list) && simInfo.imsi == StringUtils.safeGet(simInfoList, currentSimPosition)?.imsi
        refresh()
    }

    fun updateVirtualCards(list: List<ContactIndexVirtualCard>?) {
        isDataLoadSuccess = true
        // No availability flag is derived; virtual cards only feed the package card's bind.
        virtualCardList = list
        refresh()
    }

    /**
     * Availability flags written by the update methods and combined in buildTypeList.
     */
    var activityAvailable = false
    var productAvailable = false
    var productListAvailable = false
    var serviceAvailable = false
    var contactCardAvailable = false
    /**
     * Gates every SIM-dependent card; while false after SIMs load, the no-SIM card appears and the
     * no-card recommendation may appear.
     */
    var simValid = false
    var trafficMatched = false
    /**
     * Passed to TrafficHolder and only changed when updateTrafficProducts gets a non-null status.
     */
    var trafficStatus = false

    /**
     * The order of the checks fixes the on-screen order. Example: SIMs loaded, hasCard and
     * simValid true, isShowRecommend false, productAvailable and serviceAvailable true, data
     * loaded gives [PACKAGE, RECHARGE, TRAFFIC_SERVICE, BOTTOM_ITEMS]; with isShowRecommend true
     * the recharge card drops out.
     */
    fun buildTypeList() {
        val list = mutableListOf<Int>()
        if (simLoaded && hasCard && simValid) {
            list.add(TYPE_PACKAGE)
        }
        if (simLoaded && !simValid) {
            list.add(TYPE_NO_SIM)
        }
        // On failure the package or no-SIM card is still kept, but every data card and the bottom
        // items are replaced by the single failure card.
        if (!isDataLoadSuccess) {
            list.add(TYPE_NETWORK_FAILURE)
        } else {
            if (trafficMatched && simValid && hasCard && !isShowRecommend) {
                list.add(TYPE_SIM_RECOMMEND)
            }
            if (activityAvailable && simValid && hasCard) {
                list.add(TYPE_HAS_CARD_RECOMMEND)
            }
            if (productAvailable && simValid && hasCard && !isShowRecommend) {
                list.add(TYPE_RECHARGE)
            }
            if (productListAvailable && simValid && hasCard && !isShowRecommend) {
                list.add(TYPE_TRAFFIC)
            }
            if (serviceAvailable && simValid && hasCard) {
                list.add(TYPE_TRAFFIC_SERVICE)
            }
            // The only data card shown when there is no valid SIM or no card.
            if (contactCardAvailable && (!simValid || !hasCard)) {
                list.add(TYPE_NO_CARD_RECOMMEND)
            }
            list.add(TYPE_BOTTOM_ITEMS)
        }

        // Built in a local list first and swapped in right before notifyDataSetChanged, so counts
        // and types read by RecyclerView match the new list.
        typeList.clear()
        typeList.addAll(list)
    }

    /**
     * Full notifyDataSetChanged, so every visible card is rebound after any single change.
     */
    fun refresh() {
        buildTypeList()
        notifyDataSetChanged()
    }

    /**
     * viewType comes from getItemViewType, so it is always one of the types buildTypeList adds.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PACKAGE -> {//主卡卡片
                PackageHolder(
                    inflater.inflate(
                        R.layout.bh_home_part0_pkg,
                        parent,
                        false
                    ), onPackageWidgetClickListener
                )
            }

            TYPE_NO_SIM -> {
                NoSimHolder(inflater.inflate(R.layout.bh_home_part1_pkg_no_sim, parent, false))
            }

            TYPE_SIM_RECOMMEND -> {
                SimRecommendHolder(
                    inflater.inflate(
                        R.layout.bh_home_part2_sim_recommend,
                        parent,
                        false
                    )
                )
            }

            TYPE_HAS_CARD_RECOMMEND -> {
                HasCardRecommendHolder(
                    inflater.inflate(
                        R.layout.bh_home_part3_has_card_recommend,
                        parent,
                        false
                    )
                )
            }

            TYPE_RECHARGE -> {
                RechargeHolder(
                    inflater.inflate(
                        R.layout.bh_home_part4_recharge,
                        parent,
                        false
                    ), listener
                )
            }

            TYPE_TRAFFIC -> {
                TrafficHolder(
                    inflater.inflate(
                        R.layout.bh_home_part5_traffic,
                        parent,
                        false
                    ), listener
                )
            }

            TYPE_TRAFFIC_SERVICE -> {
                TrafficServiceHolder(
                    inflater.inflate(
                        R.layout.bh_home_part6_traffic_service,
                        parent,
                        false
                    )
                )
            }

            TYPE_NO_CARD_RECOMMEND -> {
                NoCardRecommendHolder(
                    inflater.inflate(
                        R.layout.bh_home_part7_no_card_recommend,
                        parent,
                        false
                    )
                )
            }

            TYPE_BOTTOM_ITEMS -> {
                TrafficNumberView(
                    inflater.inflate(
                        R.layout.bh_home_part8_bottom_items,
                        parent,
                        false
                    )
                )
            }

            TYPE_NETWORK_FAILURE -> {
                NetworkFailureHolder(
                    inflater.inflate(
                        R.layout.bh_home_part9_network_failure,
                        parent,
                        false
                    )
                )
            }

            else -> throw IllegalArgumentException("非法的viewHolder类型")
        }
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    override fun getItemViewType(position: Int): Int {
        return typeList[position]
    }


    /**
     * Dispatches on the holder's class; NetworkFailureHolder has no branch and binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {//绑定数据
        if (holder is PackageHolder) {//主卡卡片
            holder.bind(simInfoList, currentSimPosition, virtualCardList)
        } else if (holder is NoSimHolder) {
            val noSimView = holder.noSimView
            // The three placeholder package blocks of the no-SIM layout.
            val packageBlockIds = arrayOf(
                R.id.layout_package_one_no_sim,
                R.id.layout_package_two_no_sim,
                R.id.layout_package_three_no_sim
            )
            for (id in packageBlockIds) {
                val packageBlock = noSimView.findViewById<View>(id)
                ViewUtils.applyTouchEffect(packageBlock)
                // setOnClickListener replaces the previous listener, so rebinding does not stack
                // listeners; each tap shows the bh_no_sim string as a short toast.
                packageBlock.setOnClickListener { v: View ->
                    ToastUtils.show(
                        packageBlock.resources.getString(R.string.bh_no_sim),
                        Toast.LENGTH_SHORT
                    )
                }
            }
        } else if (holder is SimRecommendHolder) {
            // simInfo here is the SIM stored with the traffic query, which trafficMatched required
            // to share the selected slot's imsi.
            holder.bind(position, trafficQueryList, simInfo)
        } else if (holder is HasCardRecommendHolder) {
            holder.bind(activityDataList)
        } else if (holder is RechargeHolder) {
            holder.bind(productGroup, productTitle, productBtnDesc, productStatus)
        } else if (holder is TrafficHolder) {
            holder.bind(productListGroup, desc, title, trafficStatus)
        } else if (holder is TrafficServiceHolder) {
            holder.bind(trafficProduct, trafficServiceTitle)
        } else if (holder is NoCardRecommendHolder) {
            holder.bind(contactNoCard)
        } else if (holder is TrafficNumberView) {
            holder.bind(simInfoList, currentSimPosition, editNumberListener)
        }
    }

    /**
     * Keeps the root view so onBindViewHolder can look up the package blocks on each bind.
     */
    inner class NoSimHolder(itemViewGroup: View) : RecyclerView.ViewHolder(itemViewGroup) {
        var noSimView: View

        init {
            this.noSimView = itemViewGroup
        }
    }

    /**
     * Implemented by the screen and handed to TrafficNumberView through editNumberListener.
     */
    interface BottomEditNumberListener {
        fun onEditNumber()
    }

    /**
     * No fields; the failure layout is static and needs no binding.
     */
    inner class NetworkFailureHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
