/*
 * Provides a base activity that takes its action bar title from the launching intent and offers
 * helpers for showing dialogs, replacing or removing fragments in a container, and running work
 * when the main thread goes idle. Each helper works on its own and uses only the activity's
 * context, fragment manager or main looper.
 */
package com.miui.library.base.component

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If EXTRA_TITLE is missing or empty, the action bar keeps the title it already has.
        intent?.getStringExtra(Intent.EXTRA_TITLE)?.let {
            if (it.isNotEmpty()) {
                appCompatActionBar?.title = it
            }
        }
    }

    fun showDialog(
        title: CharSequence?, message: CharSequence?,
        positiveText: CharSequence?, positiveListener: DialogInterface.OnClickListener?,
        negativeText: CharSequence?, negativeListener: DialogInterface.OnClickListener?,
    ): AlertDialog {
        val builder = AlertDialog.Builder(this)
        // Each part is added only when its text is non-empty, so a button with null or empty text
        // is left out even if a listener is passed.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener)
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener)
        }
        return builder.show()
    }

    fun clearFragment(id: Int) {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(id)
        if (fragment != null) {
            val ft = fragmentManager.beginTransaction()
            ft.remove(fragment)
            // Allowing state loss lets the removal go through after the activity has saved its
            // state, where a plain commit would throw.
            ft.commitAllowingStateLoss()
        }
    }

    fun replaceFragment(
        id: Int,
        fragment: androidx.fragment.app.Fragment,
        addToBackManager: Boolean = false
    ) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(id, fragment)
        if (addToBackManager) {
            ft.addToBackStack(null)
        }
        // Unlike clearFragment, this plain commit throws if it is called after the activity has
        // saved its state.
        ft.commit()
    }

    fun postIdle(handler: MessageQueue.IdleHandler) {
        // This always uses the main looper's queue, whatever thread calls it. The handler runs
        // again at each idle period until its queueIdle returns false.
        Looper.getMainLooper().queue.addIdleHandler(handler)
    }
}
