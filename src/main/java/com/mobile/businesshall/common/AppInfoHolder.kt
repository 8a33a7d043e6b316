package com.mobile.businesshall.common

import android.app.Application

/**
 * What a content provider knows about the process it starts in, handed to ModuleInitializer
 * before any Activity of the module exists.
 */
class AppInfoHolder {
    var application: Application? = null
    var packageName: String? = null
}
