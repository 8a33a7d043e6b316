/*
 * Shows the screen used when no data service is available, in one of two modes. In normal mode it
 * shows whether the user can apply and a promotional banner; in roam mode it shows roaming
 * controls. newInstance sets the title, hint and type, and onInflateView reads them once to fill
 * the views and pick a mode. The apply button posts a request, stores the result in the shared
 * XFProductMgr.instance.applyable flag and redraws through showApplyInfo. The disable button turns
 * off the active SIM and then re-checks the roaming state.
 */
package com.miui.flow.main

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.android.volley.Request.Method
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miui.common.request.Request
import com.miui.common.thread.ThreadUtils
import com.miui.flow.XFConstant
import com.miui.flow.app.XFFragment
import com.miui.flow.net.XFRequestHelper
import com.miui.flow.product.XFProductMgr
import com.miui.flow.sim.XFDisableMgr
import com.miui.flow.sim.XFSimMgr
import com.miui.flow.util.ActionLauncher
import com.miui.flow.util.XFDiversionHelper
import com.miui.mimobile.control.MmSimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.NetworkUtils2

import org.json.JSONObject

class XFNoServiceFragment : XFFragment() {
    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var btnAction: Button
    private lateinit var btnRoam: Button
    private lateinit var tvRoamHint: TextView
    private lateinit var btnDisableMiSim: Button
    private lateinit var llRoam: LinearLayout
    private lateinit var tvBanner: TextView
    private lateinit var cvBanner: CardView
    private lateinit var ivBanner: ImageView
    /**
     * Optional texts set by newInstance; a null or empty value hides the matching TextView when
     * the view is inflated.
     */
    private var title: String? = null
    private var hint: String? = null

    /**
     * 页面类型：TYPE_NORMAL 或 TYPE_ROAM
     */
    private var type = TYPE_NORMAL

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.xf_fragment_noservice, container, false)
        view?.apply {
            ivIcon = findViewById(R.id.ivIcon)
            tvTitle = findViewById(R.id.tvTitle)
            if (!TextUtils.isEmpty(title)) {
                tvTitle.text = title
            } else {
                tvTitle.visibility = View.GONE
            }
            tvHint = findViewById(R.id.tvHint)
            if (!TextUtils.isEmpty(hint)) {
                tvHint.text = hint
            } else {
                tvHint.visibility = View.GONE
            }
            btnAction = findViewById(R.id.btnAction)
            // Starts hidden; showApplyInfo makes it visible only when applying is allowed and
            // applyBtnTxt is non-empty.
            btnAction.visibility = View.GONE
            btnAction.setOnClickListener {
                XFRequestHelper.send(
                    Method.POST,
                    XFConstant.URL.applyForUseUrl,
                    true,
                    Request.SuccessListener { reponse: JSONObject ->
                        val jsonResp = reponse.optJSONObject("result")
                        // Only an exact 1 counts as allowed: {"result":{"isCanApply":1}} sets
                        // true, while a missing result, a missing key or 0 all yield false, and
                        // showApplyInfo then shows the success icon and hides the button.
                        XFProductMgr.instance.applyable = (jsonResp?.optInt("isCanApply") ?: 0) == 1
                        showApplyInfo()
                    },
                    Request.ErrorListener { code: Int, msg: String? ->
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    },
                    null
                )
            }
            llRoam = findViewById(R.id.llRoam)
            tvRoamHint = findViewById(R.id.tvRoamHint)
            btnRoam = llRoam.findViewById(R.id.btnRoam)
            btnRoam.setOnClickListener { ActionLauncher.launchRoam(activity) }
            btnDisableMiSim = llRoam.findViewById(R.id.btnDisableMiSim)
            // The Mi SIM takes priority: if it is active, only it is switched off. Otherwise the
            // other SIM is disabled only if it is enabled and an ICCID is readable. If neither
            // case applies, only the refresh below runs.
            btnDisableMiSim.setOnClickListener {
                if (MmSimManager.getInstance().isMiSimActive) {
                    MmSimManager.getInstance().startEnableChecked(activity, false)
                } else if (XFSimMgr.getInstance().isSimEnabled()) {
                    val iccid = NetworkUtils2.getSimIccid()
                    if (!TextUtils.isEmpty(iccid)) {
                        XFDisableMgr.getInstance().disableSim(activity, iccid, null)
                    }
                }
                // 延时500ms后刷新漫游状态
                ThreadUtils.postDelayed({ showDataRoam() }, 500)
            }
            tvBanner = findViewById(R.id.tvBanner)
            cvBanner = findViewById(R.id.cvBanner)
            ivBanner = findViewById(R.id.ivBanner)
            // Roam mode shows only the roaming section; normal mode fills the apply info and
            // banner instead.
            if (type == TYPE_ROAM) {
                showDataRoam()
            } else {
                showApplyInfo()
                showBannerInfo()
            }
        }
        return view
    }

    /**
     * Redraws from XFProductMgr.instance, so it reflects whatever the last apply request stored.
     * An empty applyTitle, applyReplyMsg or applyReplyTitle leaves that view's earlier text and
     * visibility, such as the title passed to newInstance, unchanged.
     */
    private fun showApplyInfo() {
        val productMgr = XFProductMgr.instance
        if (productMgr.applyable) {
            ivIcon.setImageResource(R.drawable.xf_main_empty)
            if (!productMgr.applyTitle.isNullOrEmpty()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = productMgr.applyTitle
            }
            if (!productMgr.applyBtnTxt.isNullOrEmpty()) {
                btnAction.visibility = View.VISIBLE
                btnAction.text = productMgr.applyBtnTxt
            }
        } else {
            ivIcon.setImageResource(R.drawable.xf_verify_success)
            if (!productMgr.applyReplyMsg.isNullOrEmpty()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = productMgr.applyReplyMsg
            }
            if (!productMgr.applyReplyTitle.isNullOrEmpty()) {
                tvHint.visibility = View.VISIBLE
                tvHint.text = productMgr.applyReplyTitle
            }
            btnAction.visibility = View.GONE
        }
    }

    private fun showBannerInfo() {
        // INVISIBLE rather than GONE keeps the banner's space in the layout while the image loads.
        // Without bannerInfo, both views stay hidden.
        tvBanner.visibility = View.INVISIBLE
        cvBanner.visibility = View.INVISIBLE
        val diversion = XFProductMgr.instance.bannerInfo ?: return
        tvBanner.text = diversion.title ?: ""
        val url = diversion.imageUrl
        // With an empty imageUrl the title text is set but the banner is never shown, because only
        // a loaded image reveals it.
        if (url.isNotEmpty()) {
            ivBanner.setOnClickListener {
                XFDiversionHelper().startDiversion(activity, diversion)
            }
            Glide.with(requireActivity()).load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide handle the failure as usual; the banner stays
                        // invisible.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The title and card appear together only once the image is ready, so a
                        // half-filled banner is never shown.
                        tvBanner.visibility = View.VISIBLE
                        cvBanner.visibility = View.VISIBLE
                        return false
                    }
                })
                .into(ivBanner)
        }
    }

    /**
     * Runs on inflation in roam mode and 500 ms after the disable button is pressed. If either SIM
     * is still active, the roam button gets the plain style and the hint and disable button are
     * shown. Once both are off, it switches to the accent style and hides them.
     */
    private fun showDataRoam() {
        llRoam.visibility = View.VISIBLE
        if (XFSimMgr.getInstance().isSimEnabled() || MmSimManager.getInstance().isMiSimActive) {
            btnRoam.setBackgroundResource(R.drawable.xf_bg_btn)
            btnRoam.setTextColor(resources.getColor(R.color.xf_txt))
            tvRoamHint.visibility = View.VISIBLE
            btnDisableMiSim.visibility = View.VISIBLE
        } else {
            btnRoam.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
            btnRoam.setTextColor(Color.WHITE)
            tvRoamHint.visibility = View.GONE
            btnDisableMiSim.visibility = View.GONE
        }
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_ROAM = 1

        /**
         * Stores the arguments as plain fields on the new instance; onInflateView reads them, so
         * they must be set before the view is created.
         */
        @JvmStatic
        fun newInstance(
            title: String? = null,
            hint: String? = null,
            type: Int = TYPE_NORMAL
        ): XFNoServiceFragment {
            return XFNoServiceFragment().apply {
                this.title = title
                this.hint = hint
                this.type = type
            }
        }
    }
}
