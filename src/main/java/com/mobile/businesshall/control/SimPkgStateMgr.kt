package com.mobile.businesshall.control

/**
 * Whether the last read of the network assistant's package data (SimUtils.getSimPkgData) worked.
 */
object SimPkgStateMgr {
    @Volatile
    private var simPkgDataLoaded = false

    @JvmStatic
    fun setSimPkgDataLoaded(loaded: Boolean) {
        simPkgDataLoaded = loaded
    }
}
