/*
 * Handler that forwards each message to a MessageHandler held only by a weak reference, so pending
 * messages don't keep the target alive; once it is collected, messages are dropped.
 */
package com.miui.virtualsim.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CommonHandler extends Handler {
    private WeakReference<MessageHandler> messageHandlerRef;
    public CommonHandler(MessageHandler handler) {
        messageHandlerRef = new WeakReference<MessageHandler>(handler);
    }

    public CommonHandler(Looper looper, MessageHandler handler) {
        super(looper);
        messageHandlerRef = new WeakReference<MessageHandler>(handler);
    }

    @Override
    public void handleMessage(Message message) {
        MessageHandler messageHandler = messageHandlerRef.get();
        if (messageHandler != null) {
            // The message's what and data are not passed on; every message triggers the same
            // callback.
            messageHandler.onMessage();
        }
    }

    public interface MessageHandler {
        void onMessage();
    }
}
