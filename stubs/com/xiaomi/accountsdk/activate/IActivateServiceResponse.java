// Stand-in for the vendor account SDK's IActivateServiceResponse (com.xiaomi.accountsdk.activate), which has no
// public package: the binder callback of the system's SIM activation service.
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivateServiceResponse extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IActivateServiceResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
