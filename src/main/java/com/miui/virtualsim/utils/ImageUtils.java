package com.miui.virtualsim.utils;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Fetches pictures the screens show next into Glide's caches ahead of time.
 */
public class ImageUtils {

    public static void preloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(VirtualSimApp.getInstance()).load(url).preload();
    }
}
