// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. d (ID-card part): a bitmap as JPEG bytes, and this device's id (Android's ANDROID_ID).
package com.megvii.idcardlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;

public class d {

    public static byte[] a(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static String b(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
