/*
 * Tracks activity instances in process-wide sets shared by every subclass, holds an optional
 * presenter and caches views by id. onCreate and onDestroy keep createdActivities up to date, and
 * onStart and onStop keep startedActivities up to date. When the last started activity stops and
 * isKeepAlive is false, EventTracker.flush runs. onDestroy detaches the presenter before it
 * removes the activity from the created set.
 */
package com.mobile.businesshall.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.PermissionUtil
import miuix.appcompat.app.AppCompatActivity
import java.util.HashSet

open class BaseActivity<Presenter : BasePresenter?> : AppCompatActivity() {
    companion object {
        const val TAG = "BH-BaseActivity"
        /**
         * These static sets keep strong references to each activity until the matching lifecycle
         * callback removes it.
         */
        var startedActivities: HashSet<Activity> = HashSet()
        var createdActivities: HashSet<Activity> = HashSet()
        var isKeepAlive: Boolean = false
    }

    /**
     * JvmName renames the generated accessors so they do not clash on the JVM with the explicit
     * getPresenter and setPresenter below.
     */
    @get:JvmName("presenterValue")
    @set:JvmName("presenterValue")
    var presenter: Presenter? = null

    fun getPresenter(): Presenter? = presenter

    fun setPresenter(presenter: Presenter?) {
        this.presenter = presenter
    }
    @JvmField
    protected val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createdActivities.add(this)
    }

    override fun onStart() {
        startedActivities.add(this)
        super.onStart()
    }

    override fun onStop() {
        startedActivities.remove(this)
        // When moving from one activity to another, the new one starts before the old one stops,
        // so the set is not empty and no flush happens; only the final stop, such as leaving the
        // app, empties it.
        if (startedActivities.isEmpty()) {
            if (!isKeepAlive) {
                EventTracker.flush()
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (presenter != null) {
            presenter?.detachView()
        }
        createdActivities.remove(this)
        super.onDestroy()
    }

    /**
     * The second check is made against this activity, not against the activity parameter.
     */
    fun isPermissionPermanentlyDenied(activity: Activity, permission: String): Boolean {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && !PermissionUtil.PermissionStatus.isPermissionStateSupported(this)
    }

    /**
     * 缓存优化
     */
    protected inline fun <reified T : View> findCachedView(id: Int): T? {
        // Entries stay until clearViewCache is called, so after the content view is replaced the
        // old views would still be returned.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as? T
    }

    protected open fun clearViewCache() {
        viewCache.clear()
    }
}
