/*
 * Groups the string keys and integer codes shared across the app into nested holder classes:
 * broadcast action names, intent extra keys, status values, and server and client result codes.
 * The action and extra names are combined when broadcasts are built, as in MmPushUtils, so their
 * string values must stay unchanged for senders and receivers to match.
 */
package com.miui.mimobile.utils;

public class MmConstants {
    /**
     * Broadcast action names; MmPushUtils sends leakMoney, turnOff, turnOn, refund,
     * recoverySimCard and forceVerify.
     */
    public static class MiSimActions {

        public static final String enableStatusChange = "com.miui.mimobile.action.ENABLE_STATUS_CHANGE";
        public static final String checkModemState = "com.miui.mimobile.action.CHECKT_MODEM_STATE";
        public static final String finishSetCtNetworkSlot = "com.miui.mimobile.action.FINISH_SET_CT_NETWORK_SLOT";
        public static final String liveness = "com.miui.mimobile.ACTION_LIVENESS";
        public static final String updateViewState = "com.miui.mimobile.action.UPDATE_VIEW_STATE";

        public static final String flowChanged = "com.miui.mimobile.action.ACTION_FLOW_CHANGED";
        public static final String flowUploaded = "com.miui.mimobile.action.ACTION_FLOW_UPLOADED";

        public static final String zeroPoint = "com.miui.mimobile.action.ACTION_ZERO_POINT";
        public static final String onePoint = "com.miui.mimobile.action.ACTION_ONE_POINT";

        public static final String turnOn = "com.miui.mimobile.action.ACTION_TURN_ON";
        public static final String turnOff = "com.miui.mimobile.action.ACTION_TURN_OFF";

        public static final String refund = "com.miui.mimobile.action.ACTION_REFUND";

        public static final String recoverySimCard = "com.miui.mimobile.action.RECOVERY_SIMCARD";

        public static final String chargeSuccess = "com.miui.mimobile.action.CHARGE_SUCCESS";
        public static final String leakMoney = "com.miui.mimobile.action.LEAK_MONEY";

        public static final String refreshAccount = "com.miui.mimobile.action.ACTION_REFRESH_ACCOUNT";
        public static final String misimGuideReceiver = "com.miui.mimobile.action.MISIM_GUIDE_RECEIVER";

        public static final String simStateChanged = "com.miui.mimobile.action.SIM_STATE_CHANGED";
        public static final String virtualSimAuthResultChanged = "com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED";

        public static final String forceVerify = "com.miui.mimobile.action.FORCE_VERIFY";

        public static final String enable = "com.miui.mimobile.action.ACTION_ENABLE";

    }

    /**
     * Enabling states with consecutive values 0 to 3, CLOSED being the highest.
     */
    public static class MiSimEnablingStatus {
        public static final int REGISTERING = 0;
        public static final int DATA_REGISTERING = 1;
        public static final int DATA_AVAILABLE = 2;
        public static final int CLOSED = 3;
    }


    /**
     * Intent extra keys; flag carries a boolean whose meaning depends on the sender, the
     * guide-start choice in MmGuideDialogActivity and the forced-recovery choice in MmPushUtils,
     * while mmId carries a long.
     */
    public static class MiSimExtras {
        public static final String mmId = "com.miui.mimobile.extra.MMID";
        public static final String imsi = "com.miui.mimobile.extra.IMSI";
        public static final String flag = "com.miui.mimobile.extra.FLAG";
        public static final String flow = "com.miui.mimobile.extra.FLOW";

        public static final String bundle = "com.miui.mimobile.extra.BUNDLE";
        public static final String from = "com.miui.mimobile.extra.FROM";
        public static final String time = "com.miui.mimobile.extra.TIME";

        public static final String refresh = "com.miui.mimobile.extra.REFRESH";

    }

    /**
     * Client-side result codes, starting at 2.
     */
    public static class AppCode {
        public static final int JSON_ERROR = 2;
        public static final int VOLLEY_ERROR = 3;
        public static final int MIPAY_CANCEL = 4;
    }

    public static class ClientRecoveryStatus {
        public static final int NOT_RECOVERY = 0;
        public static final int RECOVERY = 1;
    }

    public static class AvailableStatus {
        public static final int OK = 0;
        public static final int MODEL_UNSUPPORT = 1;
        public static final int VERSION_UNSUPPORT = 2;
        public static final int NO_PRIVILEGE = 3;
        public static final int NO_SERVICE = 4;
    }

    /**
     * INNER__ERROR is the only negative code and the others are not contiguous, so these cannot be
     * handled as a range.
     */
    public static class ServerCode {
        public static final int OK = 0;
        public static final int SKB_NEED_UPGRADE = 108;
        public static final int INNER__ERROR = -1;
        public static final int PUBLICKKEY_NOT_EXISTS = 601;
        public static final int PUBLICKKEY_ERROR = 602;
        public static final int LEAK_SIM_CARD = 603;
        public static final int ENABLE_FAILED = 701;
        public static final int IDENTITY_INFO_NO_MATCH = 123;
    }

    /**
     * NONE is -1 so the two real steps can keep 0 and 1.
     */
    public static class IdentityStepWhenRegister {
        public static final int NONE = -1;
        public static final int IDENTITY_SCAN = 0;
        public static final int IDENTITY_LIVENESS = 1;
    }

    /**
     * The SIMPLE_ and IMAGE_ groups reuse 0 and 1 with different meanings, so a value only makes
     * sense next to the field it came from; IMAGE_VERIFY_FAILED is -1.
     */
    public static class UserIdentityStatus {
        public static final int SIMPLE_VERIFY_FAILED = 0;
        public static final int SIMPLE_VERIFY_SUCCESS = 1;
        public static final int IMAGE_VERIFY_NONE = 0;
        public static final int IMAGE_VERIFY_DOING = 1;
        public static final int IMAGE_VERIFY_SUCCESS = 2;
        public static final int IMAGE_VERIFY_FAILED = -1;
    }

    public static class AreaId {
        /**
         * Held as a String rather than an int.
         */
        public static final String mobileCountryCode = "460";
    }

    /**
     * Spaced in steps of ten from 0, with -1 for an error.
     */
    public static class AccountStatus {
        public static final int ACCOUNT_STATUS_ERROR = -1;
        public static final int ACCOUNT_STATUS_INIT = 0;
        public static final int ACCOUNT_STATUS_VALID = 10;
        public static final int ACCOUNT_STATUS_HALT = 20;
        public static final int ACCOUNT_STATUS_OPENING = 30;
        public static final int ACCOUNT_STATUS_HALTING = 40;

    }

    /**
     * Values are not contiguous, 0 to 2 for the basic states and then 50 and 10000, so code cannot
     * iterate or range-check them.
     */
    public static class SimStatus {
        public static final int SIM_STATUS_INVALID = 0;
        public static final int SIM_STATUS_VALID = 1;
        public static final int SIM_STATUS_RECOVERY = 2;

        public static final int SIM_STATUS_ENABLED = 10000;
        public static final int SIM_STATUS_ERCOVERYING = 50;
    }

}
