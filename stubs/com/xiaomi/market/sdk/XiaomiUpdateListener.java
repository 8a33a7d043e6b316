// Stand-in for the vendor app store SDK's XiaomiUpdateListener (com.xiaomi.market.sdk), which has no public package on
// a reachable registry: the answer to XiaomiUpdateAgent.update (0 update, 1 no update, 2 no wifi, 3 no network,
// 4 check failed, 5 local app check failed).
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
