// Stand-in for the vendor account SDK's XMPassportSettings (com.xiaomi.accountsdk.account), which has no public
// package: the Android user this process runs as.
package com.xiaomi.accountsdk.account;

import android.os.UserHandle;

public class XMPassportSettings {

    public static int getUserHandleId() {
        return UserHandle.myUserId();
    }
}
