/*
 * Builds and shows an upgrade prompt from a JSON object, with a title, message lines in a
 * RecyclerView, and an upgrade button labelled from "buttonMessage". showDialog must run first,
 * because it sets the lateinit views that showLoading, dismiss and the countdown use. Once shown,
 * a Runnable posted every second lowers the countdown and keeps the button disabled with the
 * remaining seconds appended. At zero it enables the button and shows the plain label. showLoading
 * swaps the button label for a progress bar and back.
 */
package com.miui.flow.upgrade

import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.flow.app.widget.XFAdapter
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.R as authR
import miuix.appcompat.app.AlertDialog
import org.json.JSONObject

class XFUpgradeDialog {

    private val handler = Handler()
    /**
     * Seconds before the button is enabled: from 5 the label reads 5s, then 4s, 3s, 2s, 1s, and
     * the fifth tick enables it.
     */
    private var countdown = 5
    private lateinit var dialog: AlertDialog
    private lateinit var rvMessage: RecyclerView
    private lateinit var tvUpgrade: TextView
    private lateinit var buttonMsg: String
    private lateinit var loadingProgress: ProgressBar

    fun showDialog(json: JSONObject, activity: XFUpgradeActivity, listener: View.OnClickListener) {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.xf_dialog_upgrade, null)
        view.findViewById<TextView>(authR.id.tvTitle).text = json.optString("title")
        rvMessage = view.findViewById(R.id.rvMessage)
        rvMessage.layoutManager = LinearLayoutManager(activity)
        val array = json.optJSONArray("message")
        val data = ArrayList<String>()
        // A missing or non-array "message" gives a length of 0, so no rows are added.
        for (i in 0 until (array?.length() ?: 0)) {
            data.add(array.optString(i))
        }
        val txtAdapter = TxtAdapter()
        txtAdapter.setDatas(data)
        rvMessage.adapter = txtAdapter
        tvUpgrade = view.findViewById(R.id.tvUpgrade)
        buttonMsg = json.optString("buttonMessage")
        // The button starts disabled, so the listener cannot fire until the countdown ends.
        tvUpgrade.isEnabled = false
        tvUpgrade.text = buttonMsg + activity.getString(R.string.xf_parentheses, "${countdown}s")
        tvUpgrade.setOnClickListener(listener)
        loadingProgress = view.findViewById(R.id.pbLoading)
        builder.setView(view)
        dialog = builder.show()
        // The first tick runs one second after the dialog appears.
        handler.postDelayed(timerTask, 1000)
    }

    fun showLoading(loading: Boolean) {
        if (loading) {
            loadingProgress.visibility = View.VISIBLE
            // The label is cleared so only the spinner shows, and turning loading off restores the
            // label without a seconds suffix.
            tvUpgrade.text = ""
        } else {
            loadingProgress.visibility = View.GONE
            tvUpgrade.text = buttonMsg
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    // Counts down once per second, keeping the upgrade button disabled until it reaches zero
    private val timerTask = object : Runnable {
        override fun run() {
            // The countdown is decremented before the test, so at 1 the next tick reaches 0 and
            // takes the enable branch.
            if (--countdown > 0) {
                tvUpgrade.text = buttonMsg + tvUpgrade.context.getString(R.string.xf_parentheses, "${countdown}s")
                tvUpgrade.isEnabled = false
                handler.postDelayed(this, 1000)
            } else {
                tvUpgrade.isEnabled = true
                tvUpgrade.text = buttonMsg
            }
        }
    }

    class TxtAdapter : XFAdapter<String, TxtViewHoler>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val txt = TextView(parent.context)
            val resources = parent.context.resources
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.xf_txt_23_5))
            txt.setTextColor(resources.getColor(R.color.xf_txt_60, null))
            // The padding values are raw pixels, not dimension resources.
            txt.setPadding(0, 34, 0, 0)
            return TxtViewHoler(txt)
        }

        override fun onBindViewHolder(holder: TxtViewHoler, position: Int) {
            bindText(holder, position)
        }

        private fun bindText(holder: TxtViewHoler, position: Int) {
            holder.textView.text = getData(getDataIndex(position))
        }
    }

    class TxtViewHoler(itemView: View) : XFAdapter.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder always uses a TextView as the item view.
         */
        val textView = itemView as TextView
    }

}
