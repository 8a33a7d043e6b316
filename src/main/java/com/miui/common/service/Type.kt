/*
 * Declares the marker annotation Type, which stays readable by reflection at runtime.
 */
package com.miui.common.service

@Retention(AnnotationRetention.RUNTIME)
annotation class Type
