package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobile.businesshall.constants.BusinessConstant;
import com.mobile.businesshall.control.BusinessStyleConfig;
import com.mobile.businesshall.utils.PreferenceUtils;
import com.mobile.businesshall.utils.StringUtils;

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
    public void phoneNumbersAreNormalisedBeforeTheyAreChecked() {
        assertEquals("13800138000", StringUtils.cleanPhone("+86 138-0013-8000"));
        assertEquals("13800138000", StringUtils.cleanPhone("0086 13800138000"));
        assertEquals("138 0013 8000", StringUtils.formatPhone("+8613800138000"));
        assertTrue(StringUtils.isValidPhone("+86 138 0013 8000"));
        assertFalse(StringUtils.isValidPhone("23800138000"));
        assertFalse(StringUtils.isValidPhone("1380013800"));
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

    @Test
    public void onlyTheContactsEntryHasItsOwnChannelType() {
        BusinessStyleConfig.setChannel(BusinessConstant.Channel.CONTACT_MIHALL_CHANNEL);
        assertEquals(BusinessConstant.Channel.CONTACT_MIHALL_CHANNEL, BusinessStyleConfig.getChannelType());
        BusinessStyleConfig.setChannel("widget_flow2*2");
        assertEquals(BusinessConstant.Channel.MIUI_MIHALL_CHANNEL_TYPE, BusinessStyleConfig.getChannelType());
    }
}
