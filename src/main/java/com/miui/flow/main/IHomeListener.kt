/*
 * Combines the order, action-click and more-product callbacks into one listener type.
 */
package com.miui.flow.main

interface IHomeListener : IOrderListener, OnActionClickListener, OnMoreProductClickListener
