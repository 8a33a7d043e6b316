package com.mobile.businesshall.utils

/**
 * When the promote message may be fetched without the contacts-app and agreement checks.
 */
object ProtocolState {

    /**
     * True in the staging sandbox (BHSettings.isStaging), where the fetch is tested directly.
     */
    fun shouldUpdateDirectly(): Boolean = BHSettings.isStaging
}
