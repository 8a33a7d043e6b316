/*
 * Joins the mobile-state refresh and subscription refresh callbacks into one view contract.
 */
package com.miui.flow.main

interface IHomeView : IRefreshMobileStateView, com.miui.flow.main.IRefreshView
