package com.miui.virtualsim.account;

import android.os.Message;

/**
 * Receives the messages an account posts to its own handler thread.
 */
public interface MessageReceiver {
    void onMessage(Message msg);
}
