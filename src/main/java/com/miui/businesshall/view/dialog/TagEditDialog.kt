/*
 * Shows a dialog that lists tags and deletes a tag when its row is tapped. The tag list must be
 * passed through setData before the dialog is created, because onCreate builds the adapter and
 * hands it the data only once. The delete itself is carried out by the HomeActivity. The dialog
 * then refreshes the list and closes when no rows remain.
 */
package com.miui.businesshall.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.businesshall.base.ItemClickListener as OnItemClickListener
import com.miui.businesshall.ui.home.HomeActivity
import com.mobile.businesshall.ui.main.adapter.TagEditAdapter
import com.miui.common.folme.FolmeUtils
import com.miui.common.utils.ToastUtils
import com.miui.virtualsim.R

import miuix.appcompat.app.AlertDialog

class TagEditDialog(private val mActivity: HomeActivity) : AlertDialog(mActivity) {
    private var mAdapter: TagEditAdapter? = null
    /**
     * Stays null until setData is called; if it never is, the adapter receives this null.
     */
    private var mData: ArrayList<String>? = null

    var view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.bh_dialog_tags, null) as ViewGroup

    init {
        setView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view?.run {
            FolmeUtils.applyTouchEffect(findViewById<TextView>(R.id.tv_cancel))
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            mAdapter = TagEditAdapter()
            findViewById<RecyclerView>(R.id.rv_numbers).adapter = mAdapter
            val linearLayoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rv_numbers).layoutManager = linearLayoutManager
            // Only onClick acts on a tap; onDelete is left empty.
            mAdapter?.setListener(object : OnItemClickListener {
                override fun onDelete(view: View?, position: Int) {}
                override fun onClick(view: View?, position: Int) {
                    // position is the tapped row's adapter index and is passed straight to the
                    // activity.
                    mActivity.deleteTag(position)
                    ToastUtils.show(R.string.bh_delete_success, Toast.LENGTH_SHORT)
                    mAdapter?.notifyDataSetChanged()
                    // Elvis binds tighter than <=, so a null adapter counts as zero items and also
                    // closes the dialog.
                    if (mAdapter?.itemCount ?: 0 <= 0) {
                        dismiss()
                    }
                }
            })
            mAdapter?.setTags(mData)
        }
    }

    /**
     * Returns this for chaining; calling it after onCreate does not reach the adapter.
     */
    fun setData(tags: ArrayList<String>): TagEditDialog {
        mData = tags
        return this
    }
}
