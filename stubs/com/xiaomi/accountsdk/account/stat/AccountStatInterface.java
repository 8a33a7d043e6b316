// Stand-in for the vendor account SDK's AccountStatInterface (com.xiaomi.accountsdk.account.stat), which has no
// public package: where the SDK would send its statistics.
package com.xiaomi.accountsdk.account.stat;

public interface AccountStatInterface {

    enum AccountStatType {
        ONETRACK
    }
}
