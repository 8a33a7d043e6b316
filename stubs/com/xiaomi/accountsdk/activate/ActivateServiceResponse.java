// Stand-in for the vendor account SDK's ActivateServiceResponse (com.xiaomi.accountsdk.activate), which has no public
// package: hands the activation service's answer on to the caller's IActivateServiceResponse.
package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class ActivateServiceResponse {
    private static final String TAG = "ActivateServiceResponse";
    private final IActivateServiceResponse response;

    public ActivateServiceResponse(IActivateServiceResponse response) {
        this.response = response;
    }

    void onResult(Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException e) {
            Log.w(TAG, "onResult", e);
        }
    }

    void onError(int errorCode, String errorMsg) {
        try {
            response.onError(errorCode, errorMsg);
        } catch (RemoteException e) {
            Log.w(TAG, "onError", e);
        }
    }
}
