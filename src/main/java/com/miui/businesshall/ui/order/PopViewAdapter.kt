package com.miui.businesshall.ui.order

import android.content.Context
import android.widget.ArrayAdapter
import com.miui.virtualsim.R

/**
 * The titles of a SIM order card's tool menu, one row each.
 */
class PopViewAdapter(context: Context, titles: List<String>) : ArrayAdapter<String>(context, R.layout.xf_item_popup, titles)
