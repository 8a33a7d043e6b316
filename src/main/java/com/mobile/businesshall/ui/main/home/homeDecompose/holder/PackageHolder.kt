/*
 * Passes the SIM list, the selected index and the virtual card data straight to PackageDataView on
 * each bind.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.widget.PackageDataView

/**
 * Home card 0: the selected SIM's package (traffic, balance, calls), drawn by PackageDataView.
 */
class PackageHolder(
    itemView: View,
    private val listener: PackageDataView.OnPackageWidgetClickListener
) : RecyclerView.ViewHolder(itemView) {

    private val packageDataView: PackageDataView = itemView.findViewById(R.id.view_package_data)

    fun bind(
        simInfoList: List<SimInfo>,
        currentIndex: Int,
        virtualCards: List<RecommendResponse.Data.ContactIndexVirtualCard>?
    ) {
        // The listener from the constructor is set again on every bind, before the data; it is the
        // same object each time.
        packageDataView.setOnPackageWidgetClickListener(listener)
        packageDataView.setData(simInfoList, currentIndex, virtualCards)
    }
}
