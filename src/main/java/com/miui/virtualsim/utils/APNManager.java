package com.miui.virtualsim.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * The access point a SIM slot's mobile data uses, read and set through the telephony provider:
 * the slot's preferred APN is kept before the virtual SIM takes the slot and put back after it.
 */
public class APNManager {
    private static final String TAG = "VS-APNManager";
    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn/subId");
    private static final String KEY_APN_ID = "apn_id";

    private final Context mContext;

    public APNManager(Context context) {
        mContext = context;
    }

    private Uri getPreferApnUri(int slotId) {
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        SubscriptionManager sm = mContext.getSystemService(SubscriptionManager.class);
        SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
        if (info != null) {
            subId = info.getSubscriptionId();
        }
        return Uri.withAppendedPath(PREFER_APN_URI, String.valueOf(subId));
    }

    /**
     * The id of the APN the slot uses now, or -1 when it has none.
     */
    public int getDefaultApn(int slotId) {
        try (Cursor cursor = mContext.getContentResolver().query(getPreferApnUri(slotId),
                new String[]{Telephony.Carriers._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return -1;
    }

    public void setDefault(int apnId, int slotId) {
        ContentValues values = new ContentValues();
        values.put(KEY_APN_ID, apnId);
        int rows = mContext.getContentResolver().update(getPreferApnUri(slotId), values, null, null);
        Log.i(TAG, "set default apn " + apnId + " on slot " + slotId + ": " + rows);
    }

    /**
     * Makes the virtual SIM's APN the slot's preferred one, adding it for the operator (MCC+MNC)
     * when the phone does not know it yet. The order's APN wins over the one in the SIM data.
     */
    public void updateDefaultApn(String numeric, String simApn, int slotId, String orderApn) {
        String apn = TextUtils.isEmpty(orderApn) ? simApn : orderApn;
        if (TextUtils.isEmpty(apn) || TextUtils.isEmpty(numeric) || numeric.length() < 5) {
            Log.w(TAG, "no apn to set");
            return;
        }
        int apnId = findApn(numeric, apn);
        if (apnId == -1) {
            apnId = insertApn(numeric, apn);
        }
        if (apnId != -1) {
            setDefault(apnId, slotId);
        }
    }

    private int findApn(String numeric, String apn) {
        try (Cursor cursor = mContext.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[]{Telephony.Carriers._ID},
                Telephony.Carriers.NUMERIC + "=? AND " + Telephony.Carriers.APN + "=?",
                new String[]{numeric, apn}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return -1;
    }

    private int insertApn(String numeric, String apn) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, apn);
        values.put(Telephony.Carriers.APN, apn);
        values.put(Telephony.Carriers.NUMERIC, numeric);
        values.put(Telephony.Carriers.MCC, numeric.substring(0, 3));
        values.put(Telephony.Carriers.MNC, numeric.substring(3));
        values.put(Telephony.Carriers.TYPE, "default,supl");
        Uri uri = mContext.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
        return uri == null ? -1 : (int) ContentUris.parseId(uri);
    }
}
