/*
 * Shows the outcome of a request to withdraw a permission or deregister a service, picked from two
 * intent extras, and on success shuts the app down when the page closes. onCreate reads "result"
 * and "deleteType", sets the icon and texts, stores the result in resultStatus, and on success
 * records the revert through PreferenceUtils. onDestroy later reads resultStatus to decide whether
 * to finish every tracked activity, remove the home shortcut and kill the process.
 */
package com.mobile.businesshall.ui.revert

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BaseActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity
import com.mobile.businesshall.utils.PreferenceUtils
import com.miui.common.utils.ShortcutUtils

/**
 * @ClassName: RevertResultActivity
 * @Description: 申请撤销权限或服务操作结果页
 */
class RevertResultActivity : AbstractPaddingActivity<BasePresenter>() {

    /**
     * Set in onCreate from the "result" extra and read again in onDestroy; only the exact string
     * "success" counts as success.
     */
    var resultStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_revert_privacy_activity)
        // The button only closes the page; any shutdown work happens afterwards in onDestroy.
        findViewById<Button>(R.id.btn_finish).setOnClickListener { finish() }
        // Keeps the action bar fixed and non-resizable, with a single space as the title so no
        // title text shows.
        appCompatActionBar?.apply {
            setExpandState(0, false, true)
            setResizable(false)
            title = " "
        }

        // Only the exact value "recall" picks the permission-withdrawal texts; any other value, or
        // a missing extra, picks the service-deregistration texts.
        val deleteType = intent.getStringExtra("deleteType")
        resultStatus = intent.getStringExtra("result")
        // A missing "result" extra is null and counts as failure, and so does a value like "ok".
        if (resultStatus != "success") {
            // 失败
            findViewById<ImageView>(R.id.iv_imsage_result).setImageResource(R.drawable.bh_icon_failure)
            if ("recall" == deleteType) {
                findViewById<TextView>(R.id.tv_result).setText(R.string.bh_withdraw_permission_failure_title)
                findViewById<TextView>(R.id.tv_resultDesc).text =
                    getString(R.string.bh_withdraw_permission_failure_description)

            } else {
                findViewById<TextView>(R.id.tv_result).setText(R.string.bh_deregister_service_failure_title)
                findViewById<TextView>(R.id.tv_resultDesc).text =
                    getString(R.string.bh_deregister_service_failure_description)
            }
            // Made visible here because the success branch hides it.
            findViewById<TextView>(R.id.tv_resultDesc).visibility = View.VISIBLE
        } else {
            // 成功
            findViewById<ImageView>(R.id.iv_imsage_result).setImageResource(R.drawable.bh_icon_success)
            if ("recall" == deleteType) {
                findViewById<TextView>(R.id.tv_result).setText(R.string.bh_withdraw_permission_success)
            } else {
                findViewById<TextView>(R.id.tv_result).setText(R.string.bh_deregister_service_success)
            }
            findViewById<TextView>(R.id.tv_resultDesc).text = null
            // INVISIBLE keeps the description's space in the layout while showing nothing.
            findViewById<TextView>(R.id.tv_resultDesc).visibility = View.INVISIBLE
            // Recorded as soon as the success page is shown, before the user leaves it.
            PreferenceUtils.setRevertPrivacyDone()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only after a successful result, when the page is really closing. The order matters: open activities are finished and
        // the shortcut removed first, and killing the process comes last because nothing after it
        // runs.
        if (resultStatus == "success" && isFinishing) {
            //退出自己
            val list = BaseActivity.createdActivities
            for (activity in list) {
                activity.finish()
            }
            //删除快捷方式
            val className: String = BusinessHomeActivity::class.java.name //此处为完整名
            // Removes the launcher shortcut that opens BusinessHomeActivity, matched by its full
            // class name, the app name, the icon and the fixed shortcut id.
            ShortcutUtils.removeShortcut(
                this,
                R.string.bh_app_name,
                R.drawable.bh_ic_app,
                className,
                "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH"
            )
            //关闭进程
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

}
