package com.miui.mimobile.utils;

public class MmConstants {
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

    public static class MiSimEnablingStatus {
        public static final int statusCode0 = 0;
        public static final int statusCode1 = 1;
        public static final int statusCode2 = 2;
        public static final int statusCode3 = 3;
    }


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

    public static class AppCode {
        public static final int code2 = 2;
        public static final int code3 = 3;
        public static final int code4 = 4;
    }

    public static class ClientRecoveryStatus {
        public static final int recoveryZero = 0;
        public static final int recoveryOne = 1;
    }

    public static class AvailableStatus {
        public static final int status0 = 0;
        public static final int status1 = 1;
        public static final int status2 = 2;
        public static final int status3 = 3;
        public static final int status4 = 4;
    }

    public static class ServerCode {
        public static final int code0 = 0;
        public static final int code108 = 108;
        public static final int codeMinusOne = -1;
        public static final int code601 = 601;
        public static final int code602 = 602;
        public static final int code603 = 603;
        public static final int code701 = 701;
        public static final int code123 = 123;
    }

    public static class IdentityStepWhenRegister {
        public static final int stepMinusOne = -1;
        public static final int step0 = 0;
        public static final int step1 = 1;
    }

    public static class UserIdentityStatus {
        public static final int statusZero = 0;
        public static final int statusOne = 1;
        public static final int statusZeroAlt = 0;
        public static final int statusOneAlt = 1;
        public static final int statusTwo = 2;
        public static final int statusMinusOne = -1;
    }

    public static class AreaId {
        public static final String mobileCountryCode = "460";
    }

    public static class AccountStatus {
        public static final int accountMinusOne = -1;
        public static final int accountZero = 0;
        public static final int account10 = 10;
        public static final int account20 = 20;
        public static final int account30 = 30;
        public static final int account40 = 40;

    }

    public static class SimStatus {
        public static final int simStatus0 = 0;
        public static final int simStatus1 = 1;
        public static final int simStatus2 = 2;

        public static final int simLimit10000 = 10000;
        public static final int simLimit50 = 50;
    }

}
