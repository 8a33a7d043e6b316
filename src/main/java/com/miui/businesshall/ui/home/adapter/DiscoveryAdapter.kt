package com.miui.businesshall.ui.home.adapter

import com.mobile.businesshall.bean.MnoProductList

/**
 * The discovery products of the older hall's home. The page keeps a field for it, but its
 * setDiscoveryView shows nothing, so no list is ever built.
 */
class DiscoveryAdapter(var products: MnoProductList? = null)
