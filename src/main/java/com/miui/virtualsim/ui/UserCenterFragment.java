package com.miui.virtualsim.ui;

/**
 * The user centre shown by UserCenterActivity: the account, orders, verification, settings and
 * privacy entries that UserCenterSettingFragment builds from R.xml.user_center_setting and the
 * server configuration.
 */
public class UserCenterFragment extends UserCenterSettingFragment {
}
