/*
 * RecyclerView adapter that shows a list of BusinessDetail rows, each inflated from one item
 * layout and filled by ProductHolder. The list and the click listener arrive together through
 * setData, which replaces both and redraws every row. Row taps are not handled here; the holder
 * forwards them to the shared listener.
 */
package com.miui.flow.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miui.flow.product.bean.BusinessDetail
import com.miui.virtualsim.R

class ProductAdapter(var context: Context): RecyclerView.Adapter<ProductHolder>() {
    private var mData: List<BusinessDetail> = arrayListOf()
    /**
     * Lateinit, but never read before setData runs: the initial empty list yields zero rows, so no
     * bind happens until setData assigns it.
     */
    private lateinit var listener: ProductClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        return ProductHolder(LayoutInflater.from(context).inflate(R.layout.xf_product_change_item, parent, false))
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        holder.bindData(mData[position], listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Stores the caller's list as is rather than copying it, then notifyDataSetChanged rebinds all
     * rows.
     */
    fun setData(list: List<BusinessDetail>, l: ProductClickListener) {
        this.mData = list
        this.listener = l
        notifyDataSetChanged()
    }

    fun getData(): List<BusinessDetail> {
        return mData
    }
}
