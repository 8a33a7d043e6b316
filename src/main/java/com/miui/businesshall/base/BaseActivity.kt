/*
 * Base activity that holds an optional presenter and wraps common navigation and fragment work.
 * Each startActivity overload builds an Intent by class, by package and class name, or by action,
 * and copies any bundle into its extras. When no activity matches, it logs the error instead of
 * throwing. Permission results for request codes 4097 and 4098 are scanned for a denied
 * fine-location grant. If the system will no longer show its own rationale, a dialog sends the
 * user to the app's permission editor.
 */
package com.miui.businesshall.base

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.mobile.businesshall.utils.LogUtils
import com.miui.virtualsim.R
import miui.os.Build
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity

open class BaseActivity<T : IPresenter> : AppCompatActivity() {
    /**
     * Taken once per instance from the runtime subclass, so log entries name the concrete activity
     * rather than BaseActivity.
     */
    private val className = javaClass.simpleName
    var mPresenter: T? = null

    /**
     * This method's type parameter T shadows the class's presenter type T. Here it only names the
     * target activity class.
     */
    fun <T> startActivity(clazz: Class<T>) {
        startActivity(clazz, null)
    }

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle?) {
        try {
            val intent = Intent(this, clazz)
            bundle?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(className, "startActivity by component:", e)
        }
    }

    fun startActivity(pkg: String, cls: String) {
        startActivity(pkg, cls, null)
    }

    fun startActivity(pkg: String, cls: String, bundle: Bundle?) {
        try {
            val intent = Intent()
            intent.component = ComponentName(pkg, cls)
            bundle?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(className, "startActivity by component:", e)
        }
    }

    fun startActivity(action: String) {
        startActivity(action, null)
    }

    fun startActivity(action: String, bundle: Bundle?) {
        try {
            val intent = Intent()
            intent.action = action
            bundle?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(className, "startActivity by action:", e)
        }
    }

    fun replaceFragment(resId: Int, fragment: Fragment, tag: String? = null) {
        supportFragmentManager.beginTransaction().apply {
            // A null or empty tag falls back to the untagged replace, so that fragment cannot
            // later be looked up by tag.
            if (TextUtils.isEmpty(tag)) {
                replace(resId, fragment)
            } else {
                replace(resId, fragment, tag)
            }
        }.commit()
    }

    fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            remove(fragment)
        }.commit()
    }

    private fun showLocationPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.request_location_permission_dialog_title))
            .setMessage(resources.getString(R.string.request_location_permission_dialog_desc))
            .setPositiveButton(resources.getString(R.string.permission_dailog_positive_button)
            ) { dialog, which ->
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
                intent.putExtra("extra_pkgname", packageName)
                startActivity(intent)
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                dialog.cancel()
                dialog.dismiss()
            }
            .setOnDismissListener(DialogInterface.OnDismissListener {
            })
            .create().let {
                // On tablets the dialog gets a custom background on its window's decor view. A
                // null window or decor view skips this step silently.
                if (Build.IS_TABLET) {
                    it.window?.decorView?.setBackgroundResource(R.drawable.shape_dialog_bg)
                }
                it.show()
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            4097, 4098 -> {
                permissions.forEachIndexed { index, permission ->
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            // A false result after a denial usually means the user chose not to be
                            // asked again, so only then is the custom dialog shown.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showLocationPermissionDialog()
                            }
                            // This return ends the whole callback at the first denied
                            // fine-location entry, so later permissions in the array are not
                            // examined.
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The presenter is released before the framework's own activity teardown runs.
        mPresenter?.onDestroy()
        super.onDestroy()
    }

    companion object {
        const val TAG = "BH-BaseActivity"
    }
}
