/*
 * Receives an integer error code through a single callback method.
 */
package com.miui.virtualsim.ExtraSimManager;

public interface IsimManagerCallback {
    void errorCallback(int errorCode);
}
