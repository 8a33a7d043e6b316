// Stand-in for the vendor passport SDK's PassportSDK (com.xiaomi.passport), which has no public package: keeps the
// init parameters an app gives. Sign-in itself is not rebuilt; accounts come from Android's AccountManager.
package com.xiaomi.passport;

import android.content.Context;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLogger;

public class PassportSDK {
    private static volatile SDKInitParams initParams;

    public static void init(Context context, SDKInitParams params) {
        initParams = params;
    }

    public static class SDKInitParams {
        private final boolean first;
        private final boolean second;
        private AccountLogger.Logger logger;
        private AccountStatInterface.AccountStatType statType;

        public SDKInitParams(boolean first, boolean second) {
            this.first = first;
            this.second = second;
        }

        public SDKInitParams logger(AccountLogger.Logger logger) {
            this.logger = logger;
            return this;
        }

        public SDKInitParams statType(AccountStatInterface.AccountStatType statType) {
            this.statType = statType;
            return this;
        }
    }
}
