// Stand-in for the vsimcore system app's AIDL callback com.miui.vsimcore.service.IVsimOnchipServiceCallback
// (never published): the app answers the on-chip virtual SIM's requests for SIM data and
// authentication through it.
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVsimOnchipServiceCallback extends IInterface {
    String DESCRIPTOR = "com.miui.vsimcore.service.IVsimOnchipServiceCallback";

    byte[] getSimData(String key) throws RemoteException;

    byte[] authenticate(byte[] clientId) throws RemoteException;

    abstract class Stub extends Binder implements IVsimOnchipServiceCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVsimOnchipServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IVsimOnchipServiceCallback ? (IVsimOnchipServiceCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
