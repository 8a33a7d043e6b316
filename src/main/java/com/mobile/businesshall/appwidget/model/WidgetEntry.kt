package com.mobile.businesshall.appwidget.model

/**
 * A placed widget: its app-widget id and the class name of the provider that draws it.
 */
data class WidgetEntry(val id: Int, val providerName: String)
