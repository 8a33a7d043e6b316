/*
 * Exposes account and tracking identifiers to other apps through ContentProvider.call, while
 * query, insert, update, delete and getType do nothing and return null or 0. Nothing is stored
 * here: each call reads current values from SystemAccountManager or EventTracker.
 */
package com.mobile.businesshall.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.control.EventTracker

class BusinessDataTransProvider: ContentProvider(){
    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {

        // Reports userId and cUserId from whichever cached token the values iterator yields first.
        // An empty cache returns null rather than an empty Bundle.
        if (method == "getAccountInfo") {
            val iterator = SystemAccountManager.instance.getTokenCache().values.iterator()
            val bundle: Bundle? = if (!iterator.hasNext()) {
                null
            } else {
                val tokenInfo = iterator.next()
                Bundle().apply {
                    putString("userId", tokenInfo?.userId)
                    putString("cUserId", tokenInfo?.cUserId)
                }
            }
            return bundle
        }

        if (method == "getDistinctId") {
            return Bundle().apply {
                putString("distinctId", EventTracker.getDistinctId())
            }
        }
        // Unrecognized method names get null.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
