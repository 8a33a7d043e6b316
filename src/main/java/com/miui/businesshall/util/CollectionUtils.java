package com.miui.businesshall.util;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.common.utils.H5Utils;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks and the web pages' host check.
 */
public class CollectionUtils {

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whether the url's host is one of the trusted hosts of H5Utils, or a subdomain of one, by
     * either scheme.
     */
    public static boolean isWhiteListedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        for (String safeHost : H5Utils.INSTANCE.getWHITE_URLS()) {
            if (host.equals(safeHost) || host.endsWith("." + safeHost)) {
                return true;
            }
        }
        return false;
    }
}
