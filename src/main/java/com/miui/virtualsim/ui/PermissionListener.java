/*
 * A callback that asks its implementer to show a location-permission dialog.
 */
package com.miui.virtualsim.ui;

public interface PermissionListener {
    void showLocationPermissionDialog();
}
