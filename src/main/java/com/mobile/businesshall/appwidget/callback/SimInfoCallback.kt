package com.mobile.businesshall.appwidget.callback

import com.mobile.businesshall.appwidget.model.WidgetSimInfo

/**
 * Receives the SIM data a widget shows, see DisplayUtil.loadSimInfos.
 */
interface SimInfoCallback {
    /**
     * hasCard is false when no SIM is inserted or the hall may not be used yet; widgetSimInfos
     * then holds one placeholder entry for the no-card views.
     */
    fun onSimInfosLoaded(hasCard: Boolean, widgetSimInfos: ArrayList<WidgetSimInfo>)
}
