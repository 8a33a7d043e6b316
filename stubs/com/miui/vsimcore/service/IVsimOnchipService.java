// Stand-in for the vsimcore system app's AIDL interface com.miui.vsimcore.service.IVsimOnchipService
// (never published). Only an in-process implementation can be used: the service's wire protocol is
// not known here, so a remote binder gives no interface (null).
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVsimOnchipService extends IInterface {
    String DESCRIPTOR = "com.miui.vsimcore.service.IVsimOnchipService";

    void registerCallback(IVsimOnchipServiceCallback callback) throws RemoteException;

    void unregisterCallback(IVsimOnchipServiceCallback callback) throws RemoteException;

    int registerToModem(int slotId) throws RemoteException;

    abstract class Stub extends Binder implements IVsimOnchipService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVsimOnchipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IVsimOnchipService ? (IVsimOnchipService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
