/*
 * Runs the same module initialization as ModuleInitProvider when its process creates it. It fills
 * an AppInfoHolder with the application context and package name and passes it to
 * ModuleInitializer. runCatching swallows any exception, including the failed cast on a null
 * context, without setting ControlConfig's init flag. All URI-based methods are empty stubs.
 */
package com.mobile.businesshall.common

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class RemoteModuleInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        runCatching {
            AppInfoHolder().also {
                it.application = context?.applicationContext as Application
                it.packageName = context?.packageName
            }.apply { ModuleInitializer.initialize(this) }
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
