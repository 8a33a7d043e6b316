/*
 * Loads feedback prompt texts from a server once, shows a feedback dialog for an account
 * subscription and uploads the chosen label ids with free text. ensureFeedbackMsg has to finish
 * before showFeedDialog, because the dialog returns early until dealFeedbackInfo has set loaded.
 * One lazily created instance keeps the parsed texts, the label list and the selected ids. The
 * label rows add to the selected ids through onClick, and uploadFeedback reads them when it builds
 * the request form. A checked hint box stores a per-subMmId preference that stops later dialogs
 * for that subscription.
 */
package com.miui.flow.account

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request.Method
import com.miui.common.request.Request
import com.miui.common.utils.ToastUtils
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.util.XFPreferenceUtil
import com.miui.library.base.widget.BaseAdapter
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog
import org.json.JSONArray
import org.json.JSONObject

class XFFeedbackMgr private constructor() : View.OnClickListener {
    companion object {
        // Kotlin callers spell it as Java does; Java reaches the property getter of the same name.
        @JvmName("getInstanceKt")
        fun getInstance(): XFFeedbackMgr = instance

        /**
         * SYNCHRONIZED lazy creation gives every thread the same instance, so the parsed texts and
         * selections are shared by all callers.
         */
        @JvmStatic
        val instance: XFFeedbackMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XFFeedbackMgr()
        }
    }

    private var title: String? = null

    private var positiveTitle: String? = null
    /**
     * Stays -1 if the response has no type-1 entry, and the positive button then sends -1 as a
     * label id.
     */
    private var positiveId: Int? = -1
    private var negativeTitle: String? = null
    private var suggestHint: String? = null
    private var positiveBtn: String? = null
    private var negativeBtn: String? = null

    /**
     * Each pair is (id, message) in response order, and an odd count gets a (-1, "") entry at the
     * end; InnerAdapter reads the list two at a time.
     */
    private val labels = mutableListOf<Pair<Int, String>>()
    /**
     * Ids the user has picked; showFeedDialog clears it each time, because the shared instance
     * would otherwise carry picks from an earlier dialog.
     */
    private val selectedLableValues = mutableListOf<Int>()

    /**
     * Set on the first parse and never reset, so later ensureFeedbackMsg calls skip the network
     * and reuse the stored texts.
     */
    private var loaded = false

    private var dialog: AlertDialog? = null
    private var uploadDialog: ProgressDialog? = null

    /**
     * Parses the response into fields before the caller's listener runs, so the caller can rely on
     * them; no parameter lambda is passed.
     */
    private fun refreshFeedbackInfo(successListener: Request.SuccessListener, errorListener: Request.ErrorListener? = null) {
        XFRequestMgr.request(Method.POST, XFConstant.URL.GET_FEEDBACK_MSG, true,
            Request.SuccessListener {
                dealFeedbackInfo(it)
                successListener.onSuccess(it)
            }, errorListener, null
        )
    }

    /**
     * Each entry's type picks a field, and a repeated type overwrites the earlier one. Type 3
     * appends instead, so id 7 "Slow" becomes (7, "Slow"). Unknown types are ignored. Labels are
     * cleared first so a second fetch replaces the list rather than extending it.
     */
    private fun dealFeedbackInfo(obj: JSONObject) {
        loaded = true
        labels.clear()

        val feedbackMsgs = obj.optJSONObject("result").optJSONArray("data")
        for (i in 0 until feedbackMsgs.length()) {
            val item = feedbackMsgs.optJSONObject(i)
            val type = item.optInt("type")
            val msg = item.optString("message")
            val id = item.optInt("id")
            when (type) {
                0 -> title = msg
                1 -> {
                    positiveTitle = msg
                    positiveId = id
                }
                2 -> negativeTitle = msg
                3 -> labels.add(Pair(id, msg))
                4 -> suggestHint = msg
                5 -> negativeBtn = msg
                6 -> positiveBtn = msg
            }
        }

        // labels are shown two per row, so pad an odd count with an empty placeholder
        if (labels.size % 2 == 1) labels.add(Pair(-1, ""))
    }

    /**
     * The form is built when the request runs, so it holds the selections at that moment. For
     * example, picks 7 and 9 give feedbackData [{"id":7},{"id":9}], and the typed text goes in
     * other.
     */
    private fun uploadFeedback(message: String, info: XFAccountSubInfo, successListener: Request.SuccessListener, errorListener: Request.ErrorListener? = null) {
        XFRequestMgr.request(Method.POST, XFConstant.URL.UPLOAD_FEEDBACK, true,
            Request.SuccessListener {
                successListener.onSuccess(it)
            },
            errorListener,
            {
                val feedbackObejcts = JSONArray()
                for (i in 0 until selectedLableValues.size) {
                    val value = selectedLableValues[i]
                    val item = JSONObject().apply {
                        put("id", value)
                    }
                    feedbackObejcts.put(item)
                }
                mapOf("subMmId" to info.subMmId, "feedbackData" to feedbackObejcts.toString(), "other" to message)
            }
        )
    }

    /**
     * When the texts are already loaded, the callback runs synchronously. On a fetch error with no
     * errorCallback, the callback still runs, but loaded stays false, so a following
     * showFeedDialog shows nothing.
     */
    fun ensureFeedbackMsg(callback: () -> Unit, errorCallback: ((Int, String) -> Unit)? = null) {
        if(loaded) {
            callback()
            return
        }

        refreshFeedbackInfo(Request.SuccessListener {
            callback()
        }, errorListener = {code, msg -> if(errorCallback != null) errorCallback.invoke(code, msg) else callback()})
    }

    fun showFeedDialog(subInfo: XFAccountSubInfo, activity: Activity) {
        // The preference defaults to true, so the dialog appears unless the user opted out for
        // this subMmId.
        if(!XFPreferenceUtil.getBoolean("accountInfo.feedback${subInfo.subMmId}", true)) return
        if(!loaded) return
        selectedLableValues.clear()
        val view = LayoutInflater.from(activity).inflate(R.layout.xf_dialog_feedback, null)
        val btnPositive = view.findViewById<TextView>(R.id.btnPositive)
        btnPositive.text = positiveTitle
        val btnNegative = view.findViewById<TextView>(R.id.btnNegative)
        btnNegative.text = negativeTitle
        val cbHint = view.findViewById<CheckBox>(R.id.cbHint)
        val tvHint = view.findViewById<TextView>(R.id.tvHint)
        val llContent = view.findViewById<LinearLayout>(R.id.llContent)
        val rview = view.findViewById<RecyclerView>(R.id.recyclerView)
        rview.layoutManager = LinearLayoutManager(activity)
        val inputTxt = view.findViewById<EditText>(R.id.etInput)
        inputTxt.hint = suggestHint

        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }
        val btnUpload = view.findViewById<Button>(R.id.btnUpload)
        // Submits the toggled labels plus the text. The dialog is dismissed first, so its dismiss
        // listener saves the opt-out before the upload starts.
        btnUpload.setOnClickListener {
            dialog?.dismiss()
            // The progress dialog cannot be cancelled; only the success or error listener below
            // removes it.
            uploadDialog = ProgressDialog.show(activity, "", VirtualSimApp.getInstance().getString(R.string.xf_feedback_dialog_submitting), false, false)
            uploadFeedback(inputTxt.text.toString(), subInfo, Request.SuccessListener {
                ToastUtils.show(VirtualSimApp.getInstance().getString(R.string.xf_feedback_dialog_submitted), Toast.LENGTH_LONG)
                uploadDialog?.dismiss()
                uploadDialog = null
            }, errorListener = {code, msg ->
                ToastUtils.show(msg, Toast.LENGTH_LONG)
                uploadDialog?.dismiss()
                uploadDialog = null
            })
        }

        btnPositive.setOnClickListener {
            dialog?.dismiss()
            uploadDialog = ProgressDialog.show(activity, "", VirtualSimApp.getInstance().getString(R.string.xf_feedback_dialog_submitting), false, false)
            // Adds positiveId to whatever is already selected, then uploads that list.
            selectedLableValues.add(positiveId!!)
            uploadFeedback(inputTxt.text.toString(), subInfo, Request.SuccessListener {
                ToastUtils.show(VirtualSimApp.getInstance().getString(R.string.xf_feedback_dialog_submitted), Toast.LENGTH_LONG)
                uploadDialog?.dismiss()
                uploadDialog = null
            }, errorListener = {code, msg ->
                ToastUtils.show(msg, Toast.LENGTH_LONG)
                uploadDialog?.dismiss()
                uploadDialog = null
            })
        }

        // Leaves the dialog open and swaps the hint row for the label grid. The adapter gets a
        // copy of labels made by toList.
        btnNegative.setOnClickListener {
            cbHint.visibility = View.GONE
            tvHint.visibility = View.GONE
            llContent.visibility = View.VISIBLE
            val adapter = InnerAdapter()
            adapter.datas = labels.toList()
            rview.adapter = adapter
        }

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setView(view)
        // Runs on every way of closing the dialog. A checked box writes false under the same key
        // that showFeedDialog checks, so this subscription is never prompted again.
        builder.setOnDismissListener {
            dialog = null
            if(cbHint.isChecked) {
                XFPreferenceUtil.putBoolean("accountInfo.feedback${subInfo.subMmId}", false)
            }
        }
        dialog = builder.show()
    }

    /**
     * The ViewHolder calls this directly after flipping isSelected, so isSelected already holds
     * the new state: selecting adds the id and deselecting removes one occurrence of it.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tvLeft, R.id.tvRight -> {
                val tag = v.tag as Pair<Int, String>
                val id = tag.first
                val name = tag.second
                val selected = v.isSelected
                if(selected) {
                    selectedLableValues.add(id)
                } else {
                    selectedLableValues.remove(id)
                }
            }
        }
    }

    /**
     * Declared inner so its click handlers can call the outer onClick, which updates the shared
     * selection list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLeft = itemView.findViewById<TextView>(R.id.tvLeft)
        val tvRight = itemView.findViewById<TextView>(R.id.tvRight)
        init {
            tvLeft.setOnClickListener {
                tvLeft.isSelected = !tvLeft.isSelected
                onClick(tvLeft)
            }
            tvRight.setOnClickListener {
                tvRight.isSelected = !tvRight.isSelected
                onClick(tvRight)
            }
        }
    }
    inner class InnerAdapter : BaseAdapter<Pair<Int, String>, ViewHolder>() {
        override fun getItemCount(): Int {
            // Two labels per row, and integer division drops a leftover one. The padding from
            // dealFeedbackInfo keeps the count even: 5 labels become 6 entries, giving 3 rows.
            return (datas?.size ?: 0) / 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.xf_feedback_tag, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val leftPos = position * 2
            val rightPos = leftPos + 1
            val leftData = getData(leftPos)
            val rightData = getData(rightPos)
            holder.tvLeft.text = leftData.second
            holder.tvLeft.tag = leftData
            // A negative id marks the padding entry. INVISIBLE keeps its space so the row layout
            // stays the same. The else branch sets VISIBLE again because holders are reused for
            // other rows.
            if(rightData.first < 0) {
                holder.tvRight.visibility = View.INVISIBLE
            } else {
                holder.tvRight.visibility = View.VISIBLE
                holder.tvRight.text = rightData.second
                holder.tvRight.tag = rightData
            }
        }
    }
}
