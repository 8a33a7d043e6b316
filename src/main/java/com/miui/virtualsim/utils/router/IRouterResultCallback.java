/*
 * Callback pair that reports the outcome for a Uri: success, or failure with an extra string.
 */
package com.miui.virtualsim.utils.router;

import android.net.Uri;

public interface IRouterResultCallback {

    public void succeed(Uri uri);

    /**
     * 失败回调
     */
    public void failure(Uri uri, String t);
}
