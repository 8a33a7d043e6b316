/*
 * Callback that lets the privacy screen report whether the user agreed.
 */
package com.miui.flow.entry;

public interface IPricacy {
    void onPrivacy(boolean agree);
}
