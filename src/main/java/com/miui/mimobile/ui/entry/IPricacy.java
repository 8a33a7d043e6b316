/*
 * Callback a host implements to receive the user's consent decision.
 */
package com.miui.mimobile.ui.entry;

public interface IPricacy {

    void onPrivacy(boolean isAgree);

}
