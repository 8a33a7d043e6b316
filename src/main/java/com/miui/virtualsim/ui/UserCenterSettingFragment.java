/*
 * Builds the user-center settings screen from an XML preference resource, attaches click and
 * change handlers for the account, order, invoice, notification, help, update, consent and
 * developer entries, and appends extra entries described by a stored JSON config.
 * onCreatePreferences runs a fixed sequence: getPreferenceList fills the fields,
 * addPreferencesConfigView attaches listeners to them, and addConfigView adds configured items.
 * Login goes through AccountManager.addAccount, whose callback starts a login activity for result,
 * and onActivityResult then refreshes the account summary. On every onStart, VerifyMgr refreshes
 * the verification status, and its success callback posts UPDATA_VERIFY to the static MyHandler,
 * which calls showVerifyInfo.
 */
package com.miui.virtualsim.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.android.volley.Request;
import com.miui.common.utils.ToastUtils;
import android.util.Log;
import com.miui.preference.TipPreference;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.AppConfig;
import com.miui.virtualsim.model.SettingConfigInfo;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.receiver.QueryNetworkReceiver;
import com.miui.virtualsim.test.TestActivity;
import com.miui.virtualsim.ui.permission.PermissionManager;
import com.miui.virtualsim.ui.permission.WithdrawPermissionManager;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VersionUpdateMgr;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.verify.VerifyInfo;
import com.miui.virtualsim.verify.VerifyMgr;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import miuix.preference.PreferenceFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterSettingFragment extends PreferenceFragment {
    /**
     * These keys are passed to findPreference, so each must match a key in the hierarchy inflated
     * from R.xml.user_center_setting; a mismatch gives a null field and a crash when a listener is
     * attached.
     */
    public static final String KEY_APPLY_INVOICE = "apply_invoice";
    public static final String KEY_AUTO_NOTIFICATION = "auto_notification";
    public static final String KEY_CATEGORY_ORDER_INFO = "order_info";
    public static final String KEY_CATEGORY_OTHER_INFO = "other_info";
    public static final String KEY_CATEGORY_SETTING_INFO = "setting_info";
    public static final String KEY_CATEGORY_USER_INFO = "user_info";
    public static final String KEY_CATEGORY_VERIFY_INFO = "verify_info_category";
    public static final String KEY_CATEGORY_WITHDRAW_CONSENT_AND_DEREGISTER = "withdraw_consent_and_deregister";
    public static final String KEY_CHECK_FOR_UPDATE = "check_for_update";
    public static final String KEY_CONFIGURE = "configure";
    public static final String KEY_DEREGISTER_SERVICE = "deregister_services";
    public static final String KEY_DEVELOPER_OPTION_CATEGORY = "developer_option";
    public static final String KEY_EXCHANGE_CODE = "exchange_code";
    public static final String KEY_FEED_BACK = "feed_back";
    public static final String KEY_HISTORY_ORDER = "history_order";
    public static final String KEY_HOT_LINE = "hot_line";
    public static final String KEY_ON_LINE_HELP = "online_help";
    public static final String KEY_PERMISSION_MANAGEMENT = "permission_info";
    public static final String KEY_PRIVACY_AND_RULE = "privacy_and_rule";
    public static final String KEY_TEST = "test";
    public static final String KEY_USER_MI_ACCOUNT = "xm_account";
    public static final String KEY_VERIFY_INFO = "verify_info";
    public static final String KEY_WITHDRAW_CONSENT = "withdraw_consent";
    /**
     * Request code used by MyAccountManagerCallback when it starts the login activity and checked
     * in onActivityResult; its value only has to differ from other request codes this fragment
     * uses.
     */
    static int REQUEST_LOGIN_CODE = 1;
    public static final String TAG = "VS-UserCenterSettingFragment";
    /**
     * Sole message code handled by MyHandler; it is posted once a verify status refresh succeeds
     * while the fragment is still attached.
     */
    private static final int UPDATA_VERIFY = 1;
    /**
     * Static, so it is shared by every instance; each onCreatePreferences replaces both objects,
     * and the most recently created fragment receives login callbacks and verify messages.
     */
    static MyAccountManagerCallback callback;
    static Handler myHandler;
    private Preference mApplyInvoicePref;
    private TipPreference mCheckForUpdatePref;
    private PreferenceCategory mDeregisterPrefCategory;
    private Preference mDeregisterService;
    private Preference mDeveloperConfigure;
    private Preference mDeveloperTestPref;
    private Preference mExchangeCodePref;
    private Preference mFeedbackPref;
    private Preference mHistoryOrderPref;
    private Preference mHotLinePref;
    private PreferenceCategory mInfoPartPrefCategory;
    private CheckBoxPreference mNotificationPref;
    private Preference mOnlineHelpPref;
    private PreferenceCategory mOrderPartPrefCategory;
    private PreferenceCategory mOtherPartPrefCategory;
    private Preference mPermissionInfo;
    private Preference mPrivacyAndRule;
    private PreferenceCategory mSettingPartPrefCategory;
    private Preference mUserMiAccountPref;
    private PreferenceCategory mVerifyInfoCategory;
    private Preference mVerifyInfoPref;
    private Preference mWithdrawConsentPref;

    /**
     * Receives the addAccount result and holds the fragment only weakly, so a pending account
     * operation does not keep a destroyed fragment in memory.
     */
    private static class MyAccountManagerCallback implements AccountManagerCallback<Bundle> {
        final WeakReference<Fragment> reference;

        public MyAccountManagerCallback(Fragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                // getResult blocks until the account operation ends and throws if it was cancelled
                // or failed; those exceptions, like any other, end in the catch below and are only
                // logged.
                if (!(result == null || result.getResult() == null)) {
                    Intent loginIntent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                    // setPackage limits resolution to that single package, so no other app's
                    // activity can answer this action.
                    loginIntent.setPackage("com.xiaomi.account");
                    // Starting for result from the fragment routes the outcome back to this
                    // fragment's onActivityResult with REQUEST_LOGIN_CODE.
                    this.reference.get().startActivityForResult(loginIntent, UserCenterSettingFragment.REQUEST_LOGIN_CODE);
                }
            } catch (Exception e) {
                Log.e(TAG, "add account request failed", e);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflation must come first, because getPreferenceList looks up the preferences it creates
        // and every later step uses the fields it fills.
        setPreferencesFromResource(R.xml.user_center_setting, rootKey);
        getPreferenceList();
        addPreferencesConfigView();
        addConfigView();
        // Created after the views are set up; because the fields are static, this fragment
        // replaces whichever callback and handler an earlier instance left behind.
        callback = new MyAccountManagerCallback(this);
        myHandler = new MyHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only at creation, so returning from the verify screen refreshes
        // the status; the click listener is set again each time, which is harmless.
        addVerifyInfoView();
    }

    /**
     * Caches each preference and category. The developer entries are looked up before their
     * category may be removed, but they get listeners only in debug builds.
     */
    private void getPreferenceList() {
        this.mUserMiAccountPref = findPreference(KEY_USER_MI_ACCOUNT);
        this.mExchangeCodePref = findPreference(KEY_EXCHANGE_CODE);
        this.mHistoryOrderPref = findPreference(KEY_HISTORY_ORDER);
        this.mVerifyInfoPref = findPreference(KEY_VERIFY_INFO);
        this.mApplyInvoicePref = findPreference(KEY_APPLY_INVOICE);
        this.mFeedbackPref = findPreference("feed_back");
        this.mOnlineHelpPref = findPreference(KEY_ON_LINE_HELP);
        this.mCheckForUpdatePref = (TipPreference) findPreference(KEY_CHECK_FOR_UPDATE);
        this.mNotificationPref = (CheckBoxPreference) findPreference(KEY_AUTO_NOTIFICATION);
        this.mDeveloperTestPref = findPreference(KEY_TEST);
        this.mHotLinePref = findPreference("hot_line");
        this.mDeveloperConfigure = findPreference(KEY_CONFIGURE);
        this.mWithdrawConsentPref = findPreference(KEY_WITHDRAW_CONSENT);
        this.mDeregisterService = findPreference(KEY_DEREGISTER_SERVICE);
        this.mPermissionInfo = findPreference("permission_info");
        this.mPrivacyAndRule = findPreference(KEY_PRIVACY_AND_RULE);
        // Debug builds keep the developer category and enable it; other builds drop it from the
        // screen entirely.
        if (VirtualSimConstants.IS_DEBUG) {
            findPreference(KEY_DEVELOPER_OPTION_CATEGORY).setEnabled(true);
        } else {
            removeDisplayCategory(KEY_DEVELOPER_OPTION_CATEGORY);
        }
        this.mInfoPartPrefCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_USER_INFO);
        this.mOrderPartPrefCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_ORDER_INFO);
        this.mVerifyInfoCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_VERIFY_INFO);
        this.mSettingPartPrefCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_SETTING_INFO);
        this.mOtherPartPrefCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_OTHER_INFO);
        this.mDeregisterPrefCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_WITHDRAW_CONSENT_AND_DEREGISTER);
    }

    public void removeDisplayCategory(CharSequence key) {
        // The cast means the key must name a PreferenceCategory; any other preference type throws
        // ClassCastException.
        getPreferenceScreen().removePreference((PreferenceCategory) findPreference(key));
    }

    void login() {
        // Passing a null activity means the system does not launch the sign-in UI itself; the
        // callback receives the result bundle and starts the login intent, and the null handler
        // runs the callback on the main thread.
        AccountManager.get(VirtualSimApp.getInstance()).addAccount("com.xiaomi", null, null, null, null, callback, null);
    }

    private void addPreferencesConfigView() {
        updataLoginInfo();
        // With an account present this opens the account detail screen, otherwise it starts login;
        // returning false leaves the click open to default handling.
        this.mUserMiAccountPref.setOnPreferenceClickListener(preference -> {
            if (VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()) != null) {
                Intent intent = new Intent();
                intent.setAction("com.xiaomi.account.action.USER_INFO_DETAIL");
                intent.putExtra("extra_account", VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()));
                startActivity(intent);
            } else {
                login();
            }
            return false;
        });
        this.mExchangeCodePref.setOnPreferenceClickListener(preference -> {
            // Exchange codes require a non-empty service token, not merely an existing account, so
            // an account whose token is missing is sent to login.
            if (TextUtils.isEmpty(VirtualSimAccountManager.getInstance().getMiroamingAccount().getServiceToken())) {
                login();
            } else {
                startActivity(new Intent(getActivity(), ExchangeCodeInputActivity.class));
            }
            return false;
        });
        this.mHistoryOrderPref.setOnPreferenceClickListener(preference -> {
            // Outside international mode the order list opens without an account check; in
            // international mode an account is required first.
            if (!InternationalManager.isInternational() || VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                startActivity(new Intent(getActivity(), PurchasedListActivity.class));
                return false;
            }
            login();
            return false;
        });
        this.mApplyInvoicePref.setOnPreferenceClickListener(preference -> {
            if (VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()) != null) {
                Intent intent = new Intent(getActivity(), PassPortWebViewActivity.class);
                intent.putExtra("url", VirtualSimConstants.ONLINE_INVOICE_URL);
                intent.putExtra("title", getString(R.string.title_apply_invoice));
                startActivity(intent);
            } else {
                login();
            }
            return false;
        });
        // Returning true lets the checkbox flip at once. The server call only follows in
        // international mode with an account; on failure the box is set back. Example: the user
        // turns it on (isOpen true), the reply has errCode 2 or lacks errCode (default -1), so a
        // toast appears, the box returns to unchecked, and no local notification is enabled.
        // Programmatic setChecked does not call this listener again, so the revert does not loop.
        this.mNotificationPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isOpen = ((Boolean) newValue).booleanValue();
            // Without the international and account conditions the change is applied only on the
            // device, with no server round trip.
            if (!InternationalManager.isInternational() || !VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                afterSmartReminderChecked(isOpen);
                return true;
            }
            CustomRequestMgr.sendRequest(Request.Method.GET, VirtualSimConstants.GET_SMART_REMINDER, true, result -> {
                if (result.optInt("errCode", -1) == 0) {
                    afterSmartReminderChecked(isOpen);
                } else {
                    ToastUtils.show(R.string.server_internal_error, Toast.LENGTH_SHORT);
                    this.mNotificationPref.setChecked(!isOpen);
                }
            }, (errCode, errMsg, error) -> {
                ToastUtils.show(R.string.network_unavailable_retry_msg, Toast.LENGTH_SHORT);
                this.mNotificationPref.setChecked(!isOpen);
            }, () -> {
                // Supplies the request parameters, mapping the checkbox state to "on" or "off".
                HashMap params = new HashMap();
                params.put("isOpen", isOpen ? "on" : "off");
                return params;
            });
            return true;
        });
        this.mFeedbackPref.setOnPreferenceClickListener(preference -> {
            ActivityUtil.gotoFeedBack(getActivity());
            return false;
        });
        this.mPermissionInfo.setOnPreferenceClickListener(preference -> {
            getActivity().startActivity(new Intent(getActivity(), PermissionManager.class));
            return false;
        });
        this.mPrivacyAndRule.setOnPreferenceClickListener(preference -> {
            CommonUtil.jumpToInternal(getActivity(), RegionUtils.getUserAgreementUrl(), null, getString(R.string.app_name));
            return false;
        });
        this.mOnlineHelpPref.setOnPreferenceClickListener(preference -> {
            // International mode shows a support e-mail toast only; otherwise the configured
            // customer service URL is opened, falling back to InternationalManager's URL when the
            // config value is empty, and a count event is recorded.
            if (InternationalManager.isInternational()) {
                ToastUtils.show(getResources().getString(R.string.online_help_email), Toast.LENGTH_LONG);
            } else {
                String myCusUrl = AppConfig.getInstance().getCusUrl();
                if (TextUtils.isEmpty(myCusUrl)) {
                    myCusUrl = InternationalManager.getCustomerServiceurl();
                }
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(myCusUrl)));
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_CONSULTATION_HELP, VirtualSimConstants.KEY_USERCENTER_CONSULTATION, CommonUtil.buildEnableStatParams());
            }
            return false;
        });
        this.mHotLinePref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent("android.intent.action.DIAL");
            // ACTION_DIAL only fills in the number from AppConfig in the dialer; the user still
            // has to place the call, so no call permission is involved.
            intent.setData(Uri.fromParts("tel", AppConfig.getInstance().getHotWire(), null));
            startActivity(intent);
            CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_CONSULTATION_HELP, VirtualSimConstants.KEY_USERCENTER_CONSULTATION_HOTLINE, CommonUtil.buildEnableStatParams());
            return false;
        });
        // The update tip is shown when the latest version code known to VersionUpdateMgr is higher
        // than the installed one; it is only ever switched on here, never cleared.
        int versionCode = CommonUtil.getVersionCode(VirtualSimApp.getInstance());
        if (VersionUpdateMgr.latestVersionCode > versionCode) {
            this.mCheckForUpdatePref.setShowTip(true);
        }
        this.mCheckForUpdatePref.setOnPreferenceClickListener(preference -> {
            // Without a network the update check is skipped and the user is told why, instead of
            // starting a request that would fail.
            if (!CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
                ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            } else {
                VersionUpdateMgr.getInstance().checkUpdate(false);
            }
            return false;
        });
        this.mWithdrawConsentPref.setOnPreferenceClickListener(preference -> {
            // The context is passed weakly so the consent flow does not keep this fragment's
            // activity alive.
            WithdrawPermissionManager.processWithdrawConsent(new WeakReference(getContext()), "WithdrawConsent");
            return false;
        });
        this.mDeregisterService.setOnPreferenceClickListener(preference -> {
            WithdrawPermissionManager.processDeregisterService(new WeakReference(getContext()));
            return false;
        });
        // Listeners go on the developer entries only in debug builds, matching getPreferenceList,
        // which removes their category otherwise.
        if (VirtualSimConstants.IS_DEBUG) {
            this.mDeveloperTestPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), TestActivity.class));
                return false;
            });
            this.mDeveloperConfigure.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), DevDebugActivity.class));
                return false;
            });
        }
    }

    /**
     * With an account, the summary is the account name; in international mode without an account,
     * the same accessor is still used for the summary; in all other cases the not-logged-in string
     * is shown.
     */
    void updataLoginInfo() {
        if (VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()) != null) {
            this.mUserMiAccountPref.setSummary(VirtualSimAccountManager.getInstance().getMiroamingAccount().getAccountName());
        } else if (InternationalManager.isInternational()) {
            this.mUserMiAccountPref.setSummary(VirtualSimAccountManager.getInstance().getMiroamingAccount().getAccountName());
        } else {
            this.mUserMiAccountPref.setSummary(getResources().getString(R.string.unlogin));
        }
    }

    /**
     * Turning the reminder on enables the purchase notification directly; turning it off sends a
     * broadcast built by QueryNetworkReceiver to disable it.
     */
    private void afterSmartReminderChecked(boolean isChecked) {
        if (isChecked) {
            QueryNetworkReceiver.enableNotification("purchased_notification", VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
        } else {
            getActivity().sendBroadcast(QueryNetworkReceiver.createDisableNotificationIntent());
        }
    }

    // Adds server-configured entries; the item's x value selects the target category (1..5).
    private void addConfigView() {
        // The config is a JSON object with a "data" array; items that parse to null or have an x
        // outside 1..5 are skipped. Example: an item with x 3 lands in the setting category. A
        // missing "data" key or a bad item throws JSONException, which stops the loop, and the
        // items added before it stay on screen.
        String config = UserPreferenceManager.getSettingConfigInfo();
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONArray configData = new JSONObject(config).getJSONArray("data");
                if (configData != null) {
                    for (int i = 0; i < configData.length(); i++) {
                        SettingConfigInfo info = SettingConfigInfo.parse(configData.getJSONObject(i));
                        if (info != null) {
                            switch (info.getX()) {
                                case 1:
                                    this.mInfoPartPrefCategory.addPreference(createPreferenceItem(info));
                                    break;
                                case 2:
                                    this.mOrderPartPrefCategory.addPreference(createPreferenceItem(info));
                                    break;
                                case 3:
                                    this.mSettingPartPrefCategory.addPreference(createPreferenceItem(info));
                                    break;
                                case 4:
                                    this.mOtherPartPrefCategory.addPreference(createPreferenceItem(info));
                                    break;
                                case 5:
                                    this.mDeregisterPrefCategory.addPreference(createPreferenceItem(info));
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "addConfigView json exception");
            }
        }
    }

    /**
     * The click listener returns true so the click counts as handled after the verify screen is
     * launched.
     */
    public void addVerifyInfoView() {
        this.mVerifyInfoPref.setOnPreferenceClickListener(preference -> {
            startActivity(VerifyMgr.getInstance().getTargetIntent(getActivity(), true));
            return true;
        });
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            // Refresh happens only for a signed-in account; failures are ignored, leaving the
            // category in whatever state it was.
            VerifyMgr.getInstance().refreshVerifyStatus(
                    result -> {
                        // The message is posted only while the host activity is alive and the
                        // fragment attached, so showVerifyInfo does not touch preferences of a
                        // torn-down screen.
                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && !isDetached()) {
                            myHandler.sendEmptyMessage(UPDATA_VERIFY);
                        }
                    },
                    (errCode, errMsg) -> {
                    });
        } else {
            // Without an account there is nothing to verify, so the whole category is hidden.
            this.mVerifyInfoCategory.setVisible(false);
        }
    }

    /**
     * The category is visible only when verify info exists and no further verification is needed;
     * in that case the summary shows the masked name.
     */
    void showVerifyInfo() {
        VerifyInfo verifyInfo = VerifyMgr.getInstance().getVerifyInfo();
        if (verifyInfo == null) {
            this.mVerifyInfoCategory.setVisible(false);
        } else if (!VerifyMgr.getInstance().needVerify()) {
            this.mVerifyInfoCategory.setVisible(true);
            this.mVerifyInfoPref.setSummary(getSafeUserName(verifyInfo.getUserName()));
        } else {
            this.mVerifyInfoCategory.setVisible(false);
        }
    }

    // Decrypts the name and masks all but its first and last characters.
    public String getSafeUserName(String encryptedName) {
        // Empty input or a failed decryption both give an empty summary, not an exception.
        if (TextUtils.isEmpty(encryptedName)) {
            return "";
        }
        String userName = AESKeyUtil.decryptByAESKey(encryptedName);
        if (TextUtils.isEmpty(userName)) {
            return "";
        }
        // Names of one or two characters keep only the last one: "a" gives "*a" and "ab" gives
        // "*b". Longer names keep both ends: "alice" gives "a***e".
        if (userName.length() <= 2) {
            return "*" + userName.charAt(userName.length() - 1);
        }
        int length = userName.length();
        StringBuilder sb = new StringBuilder();
        sb.append(userName.charAt(0));
        for (int i = 1; i < length - 1; i++) {
            sb.append("*");
        }
        sb.append(userName.charAt(length - 1));
        return sb.toString();
    }

    /**
     * Builds a plain entry titled with the config name; a click opens the config URL through
     * jumpToInternal, with the same name used as the page title.
     */
    public Preference createPreferenceItem(SettingConfigInfo info) {
        // The preference manager's context is used so the new entry is themed like those inflated
        // from XML.
        Preference preference = new Preference(getPreferenceManager().getContext());
        preference.setTitle(info.getName());
        preference.setEnabled(true);
        preference.setVisible(true);
        preference.setOnPreferenceClickListener(preference1 -> {
            CommonUtil.jumpToInternal(preference1.getContext(), info.getUrl(), null, info.getName());
            return false;
        });
        return preference;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The summary is refreshed whatever the result code, so a cancelled login simply leaves
        // the not-logged-in text.
        if (requestCode == REQUEST_LOGIN_CODE) {
            updataLoginInfo();
        }
    }

    /**
     * Static and weakly referenced, so queued messages do not hold the fragment; a message
     * arriving after collection is ignored.
     */
    public static class MyHandler extends Handler {
        private WeakReference<UserCenterSettingFragment> fragmentWeakReference;

        public MyHandler(UserCenterSettingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only UPDATA_VERIFY is handled. If the fragment has been collected, the message is
            // dropped.
            if (msg.what == UPDATA_VERIFY && this.fragmentWeakReference != null && this.fragmentWeakReference.get() != null) {
                this.fragmentWeakReference.get().showVerifyInfo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // WithdrawPermissionManager is notified whenever this fragment's view is torn down, not
        // only when the activity itself is destroyed.
        WithdrawPermissionManager.onActivityDestroy();
    }
}
