package com.miui.common.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Toasts with the application context. show may be called from any thread: off the main thread
 * the toast is posted to it. duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class ToastUtils {

    public static void show(int resId, int duration) {
        show(VirtualSimApp.getInstance().getText(resId), duration);
    }

    public static void show(final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(VirtualSimApp.getInstance(), text, duration).show();
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VirtualSimApp.getInstance(), text, duration).show();
                }
            });
        }
    }

    /**
     * Only builds the toast; the caller shows it. Must be called on a thread with a Looper.
     */
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
