package com.miui.businesshall.ui.entry;

/**
 * Host of the privacy page: PrivacyFragment tells it whether the user agreed to the business
 * hall's privacy terms.
 */
public interface MessageReceiver {
    void onPrivacyResult(boolean success);
}
