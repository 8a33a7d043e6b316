/*
 * Lists tags in a RecyclerView and deletes one each time its row is tapped. The list is handed in
 * through setData, which must be called before the dialog is first created, because onCreate
 * passes mData to the adapter only once. The actual removal happens in TagDeleteListener, which
 * receives the tapped position. After a delete the dialog shows a toast, refreshes the adapter and
 * closes itself once the adapter reports no items.
 */
package com.mobile.businesshall.widget.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.ui.main.adapter.TagEditAdapter
import com.miui.common.utils.ToastUtils
import miuix.appcompat.app.AlertDialog

class TagEditDialog : AlertDialog {
    lateinit var inflate: View
    var deleteListener: TagDeleteListener? = null
    private var mAdapter: TagEditAdapter? = null
    private var mData: ArrayList<String>? = null


    constructor(
        activity: Activity,
        deleteListener: TagDeleteListener?,
    ) : super(activity) {
        this.deleteListener = deleteListener
        inflate = layoutInflater.inflate(R.layout.bh_dialog_tags, null, false)
        setView(inflate)
    }


    /**
     * Implemented by the owner of the tag list, which removes the entry at the given position.
     */
    public interface TagDeleteListener {
        fun deleteTag(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tv_cancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        ViewUtils.applyTouchEffect(tv_cancel)
        tv_cancel.setOnClickListener { dismiss() }
        mAdapter = TagEditAdapter()
        val rv_numbers = inflate.findViewById<RecyclerView>(R.id.rv_numbers)
        rv_numbers.setAdapter(mAdapter)
        rv_numbers.layoutManager = LinearLayoutManager(context)
        mAdapter?.setListener(object : ItemClickListener {
            override fun onClick(view: View?, position: Int) {
                // The listener runs before notifyDataSetChanged, so the refresh and the item-count
                // check see the list after the removal.
                deleteListener?.deleteTag(position)
                ToastUtils.show(R.string.bh_delete_success, Toast.LENGTH_SHORT)
                mAdapter?.notifyDataSetChanged()
                // A null adapter counts as 0 items, which also closes the dialog.
                if ((mAdapter?.itemCount ?: 0) <= 0){
                    dismiss()
                }
            }

            override fun onDelete(view: View?, position: Int) {
            }

        })
        mAdapter?.setTags(mData)
    }

    /**
     * Stores the same list reference without copying it; returns this for chaining.
     */
    fun setData(tags: java.util.ArrayList<String>): TagEditDialog {
        mData = tags
        return this
    }
}
