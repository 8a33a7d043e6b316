/*
 * Callback run when a watched view counts as actually exposed.
 */
package com.mobile.businesshall.widget.expose

interface ExposeAction {
    fun exposeActual()
}
