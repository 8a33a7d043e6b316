/*
 * Collects the integer and string constants that the mobile code shares, in nested static classes
 * with one class per kind of value. These cover server result codes, registration identity steps,
 * account, SIM and verification states, availability results, client codes, enabling states, and
 * intent action and extra names. Nothing here holds state or runs logic; every member is a public
 * static final literal.
 */
package com.miui.framework.mobile;

/**
 * Each field is a static final literal, so Java copies its value into every class that reads it.
 * Changing a number or string here therefore only reaches callers once they are recompiled.
 */
public class MmConstants {

    /**
     * OK is the only zero code and INNER__ERROR is -1, while the remaining server codes run from
     * 108 to 701.
     */
    public static class ServerCode {

        public static final int OK = 0;
        public static final int INNER__ERROR = -1;
        //skb_need_upgrade
        public static final int SKB_NEED_UPGRADE = 108;
        //identity_info_no_match
        public static final int IDENTITY_INFO_NO_MATCH = 123;
        //publickey_not_exists
        public static final int PUBLICKKEY_NOT_EXISTS = 601;
        //publickey_error
        public static final int PUBLICKKEY_ERROR = 602;
        //leak_sim_card
        public static final int LEAK_SIM_CARD = 603;
        // failed enable
        public static final int ENABLE_FAILED = 701;

    }

    // status of identity step when register
    public static class IdentityStepWhenRegister {

        public static final int NONE = -1;
        public static final int IDENTITY_SCAN = 0;
        public static final int IDENTITY_LIVENESS = 1; // liveness detection

    }

    /**
     * Account states step by ten from 0 to 40 and use -1 for an error, so an in-between value such
     * as 15 matches none of them; compare exact values.
     */
    public static class AccountStatus {
        public static final int ACCOUNT_STATUS_ERROR = -1; //account status error
        public static final int ACCOUNT_STATUS_INIT = 0; //account status init
        public static final int ACCOUNT_STATUS_VALID = 10;//account status normal
        public static final int ACCOUNT_STATUS_HALT = 20; //account status halted
        public static final int ACCOUNT_STATUS_OPENING = 30; //account status opening
        public static final int ACCOUNT_STATUS_HALTING = 40; // account status halting
    }

    /**
     * SIM states are not contiguous: 0, 1 and 2, then SIM_STATUS_ERCOVERYING at 50 and
     * SIM_STATUS_ENABLED at 10000. A value outside these five matches no state.
     */
    public static class SimStatus {

        public static final int SIM_STATUS_INVALID = 0;// sim card inactive
        public static final int SIM_STATUS_VALID = 1; // sim card active
        public static final int SIM_STATUS_RECOVERY = 2; // sim card recovery
        public static final int SIM_STATUS_ERCOVERYING = 50;
        public static final int SIM_STATUS_ENABLED = 10000; // sim card enabled

    }

    /**
     * Kept as a String rather than an int, so it must be compared with equals.
     */
    public static class AreaId {
        public static final String AREA_CHINA = "460";
    }

    /**
     * Two scales share this class: the simple-verify pair uses 0 and 1, and the image-verify set
     * uses -1 to 2. So 0 and 1 each mean different things depending on which check produced them;
     * for example, SIMPLE_VERIFY_FAILED equals IMAGE_VERIFY_NONE.
     */
    public static class UserIdentityStatus {
        public static final int SIMPLE_VERIFY_FAILED = 0; // simple verify failed
        public static final int SIMPLE_VERIFY_SUCCESS = 1; // simple verify success
        public static final int IMAGE_VERIFY_NONE = 0; // no image verify data
        public static final int IMAGE_VERIFY_DOING = 1;
        public static final int IMAGE_VERIFY_SUCCESS = 2; // image verify data succ
        public static final int IMAGE_VERIFY_FAILED = -1; // image verify data failed
    }

    /**
     * OK is 0, and each reason for being unavailable has its own value from 1 to 4.
     */
    public static class AvailableStatus {

        public static final int OK = 0;
        public static final int MODEL_UNSUPPORT = 1;
        public static final int VERSION_UNSUPPORT = 2;
        public static final int NO_PRIVILEGE = 3;
        public static final int NO_SERVICE = 4;

    }

    public static class ClientRecoveryStatus {

        public static final int NOT_RECOVERY = 0;
        public static final int RECOVERY = 1;

    }

    /**
     * Client-side codes run from 2 to 7. None of them equals any ServerCode value, so the two sets
     * can be told apart by number alone.
     */
    public static class AppCode {
        public static final int JSON_ERROR = 2;
        public static final int VOLLEY_ERROR = 3;
        public static final int MIPAY_CANCEL = 4;
        public static final int DENY_GPS = 5;
        public static final int MONITER_GPS = 6;
        public static final int SENSITIVE_AREA_ERROR = 7;
    }

    /**
     * Enabling states take the values 0 to 3 in declaration order.
     */
    public static class MiSimEnablingStatus {

        public static final int REGISTERING = 0;
        public static final int DATA_REGISTERING = 1;
        public static final int DATA_AVAILABLE = 2;
        public static final int CLOSED = 3;

    }

    /**
     * Every action string starts with com.miui.mimobile. Most carry the .action. segment, but
     * ACTION_LIVENESS_DETECTION does not, so receivers must match the full string.
     */
    public static class MiSimActions {

        public static final String ACTION_VIRTUALSIM_AUTH_RESULT_CHANGED =
                "com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED";
        public static final String ACTION_SIM_STATE_CHANGED =
                "com.miui.mimobile.action.SIM_STATE_CHANGED";
        /**
         * The string ends in FINISH_SET_CT_NETWORK_SLOT, wording the field name lacks; intent
         * matching uses the string, not the field name.
         */
        public static final String ACTION_SET_CT_NETWORK_SLOT =
                "com.miui.mimobile.action.FINISH_SET_CT_NETWORK_SLOT";
        public static final String ACTION_CHECK_MODEM_STATE =
                "com.miui.mimobile.action.CHECKT_MODEM_STATE";
        public static final String ACTION_REFRESH_ACCOUNT =
                "com.miui.mimobile.action.ACTION_REFRESH_ACCOUNT";
        public static final String ACTION_LIVENESS_DETECTION =
                "com.miui.mimobile.ACTION_LIVENESS";
        public static final String ACTION_ZERO_POINT = "com.miui.mimobile.action.ACTION_ZERO_POINT";
        public static final String ACTION_FLOW_CHANGED = "com.miui.mimobile.action.ACTION_FLOW_CHANGED";
        public static final String ACTION_FLOW_UPLOADED = "com.miui.mimobile.action.ACTION_FLOW_UPLOADED";
        public static final String ACTION_UPDATE_VIEW_STATE =
                "com.miui.mimobile.action.UPDATE_VIEW_STATE";
        public static final String ACTION_ENABLE = "com.miui.mimobile.action.ACTION_ENABLE";
        public static final String ACTION_TURN_ON = "com.miui.mimobile.action.ACTION_TURN_ON";
        public static final String ACTION_TURN_OFF = "com.miui.mimobile.action.ACTION_TURN_OFF";
        public static final String ACTION_RECOVERY_SIMCARD = "com.miui.mimobile.action.RECOVERY_SIMCARD";
        public static final String ACTION_FORCE_VERIFY = "com.miui.mimobile.action.FORCE_VERIFY";
        public static final String ACTION_CHARGE_SUCCESS = "com.miui.mimobile.action.CHARGE_SUCCESS";
        public static final String ACTION_REFUND = "com.miui.mimobile.action.ACTION_REFUND";
        public static final String ACTION_LEAK_MONEY = "com.miui.mimobile.action.LEAK_MONEY";
        public static final String ACTION_ENABLE_STATUS_CHANGE = "com.miui.mimobile.action.ENABLE_STATUS_CHANGE";
        public static final String ACTION_GUIDE = "com.miui.mimobile.action.MISIM_GUIDE_RECEIVER";
        public static final String ACTION_ONE_POINT = "com.miui.mimobile.action.ACTION_ONE_POINT";
    }

    /**
     * Extra keys share the com.miui.mimobile.extra. prefix, which keeps them distinct from the
     * action names above.
     */
    public static class MiSimExtras {

        public static final String EXTRA_BUNDLE = "com.miui.mimobile.extra.BUNDLE";
        public static final String EXTRA_TIME = "com.miui.mimobile.extra.TIME";
        public static final String EXTRA_FROM = "com.miui.mimobile.extra.FROM";
        public static final String EXTRA_FLAG = "com.miui.mimobile.extra.FLAG";
        public static final String EXTRA_REFRESH = "com.miui.mimobile.extra.REFRESH";
        public static final String EXTRA_IMSI = "com.miui.mimobile.extra.IMSI";
        public static final String EXTRA_FLOW = "com.miui.mimobile.extra.FLOW";
        public static final String EXTRA_MMID = "com.miui.mimobile.extra.MMID";

    }
}
