// Stand-in for the vendor app store SDK's UpdateResponse (com.xiaomi.market.sdk), which has no public package on a
// reachable registry: a newer version of this app that the store offers.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public int versionCode;
}
