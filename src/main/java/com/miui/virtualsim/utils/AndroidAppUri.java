package com.miui.virtualsim.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An "android-app://package[/scheme/host/path]" URI, the form Activity.getReferrer() gives when
 * another app started the activity. The package of that app is the URI's host.
 */
public class AndroidAppUri {
    private static final String SCHEME = "android-app";

    private final Uri mUri;

    private AndroidAppUri(Uri uri) {
        mUri = uri;
    }

    /**
     * @throws IllegalArgumentException if the URI is not an android-app URI naming a package
     */
    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        if (uri == null || !SCHEME.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            throw new IllegalArgumentException("not an android-app URI: " + uri);
        }
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return mUri.getHost();
    }
}
