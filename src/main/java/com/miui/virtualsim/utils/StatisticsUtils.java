package com.miui.virtualsim.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Usage statistics that are kept to one record a day.
 */
public class StatisticsUtils {
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Records the country the user is in, once a day per country.
     */
    public static void recordMcc(Context context, String mcc) {
        if (TextUtils.isEmpty(mcc)) {
            return;
        }
        String key = VirtualSimConstants.CATEGORY_USER_LOCATION + mcc;
        long now = System.currentTimeMillis();
        if (now - UserPreferenceManager.getRecordTime(context, key) < ONE_DAY_MILLIS) {
            return;
        }
        UserPreferenceManager.saveRecordTime(context, key, now);
        CommonUtil.recordStringPropertyEvent(VirtualSimConstants.CATEGORY_USER_LOCATION,
                VirtualSimConstants.KEY_USER_LOCATION_COUNTRY_NAME, CountryCode.getCountryNameByMcc(mcc));
    }
}
