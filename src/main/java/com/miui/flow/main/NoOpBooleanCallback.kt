/*
 * A shared (Boolean) -> Unit callback whose invoke ignores its argument and does nothing.
 */
package com.miui.flow.main

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
