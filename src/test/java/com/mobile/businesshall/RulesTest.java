package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mobile.businesshall.constants.BusinessConstant;
import com.mobile.businesshall.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the hall's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        HallProcess.start();
    }

    @Test
    public void withdrawingConsentClearsOnlyTheHallsKeys() {
        PreferenceUtils.put(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, true);
        PreferenceUtils.put(BusinessConstant.PreferenceKey.PKG_PREFIX + "13800138000", "data");
        PreferenceUtils.put("bh_distinct_id", "kept");
        PreferenceUtils.setRevertPrivacyDone();
        assertFalse(PreferenceUtils.get(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, false));
        assertEquals("", PreferenceUtils.get(BusinessConstant.PreferenceKey.PKG_PREFIX + "13800138000", ""));
        assertEquals("kept", PreferenceUtils.get("bh_distinct_id", ""));
    }
}
