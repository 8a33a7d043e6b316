/*
 * Backs a RecyclerView adapter with a nullable list: a null list counts as zero items, and getData
 * throws instead of returning null.
 */
package com.miui.library.base.widget

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var datas: List<T>? = null

    override fun getItemCount() = datas?.size ?: 0

    open fun getData(position: Int): T =
        datas?.get(position)
            ?: throw IllegalStateException("datas is nullOrEmpty when getData($position)")
}
