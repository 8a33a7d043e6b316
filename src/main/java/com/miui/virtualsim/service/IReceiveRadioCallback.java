/*
 * Carries radio-state reports for a SIM slot across Binder, using the stub and proxy shape that
 * AIDL produces. A sender holding a Proxy writes the slot and the state into a Parcel and calls
 * transact. The receiving Stub's onTransact checks the interface token, reads the two ints back in
 * the same order and calls its own uimRemoteRadioStateIndication. asInterface decides which side a
 * caller gets: the local object when the binder lives in the same process, otherwise a Proxy that
 * forwards each call.
 */
package com.miui.virtualsim.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 射频Binder回调接口
 */
public interface IReceiveRadioCallback extends IInterface {
    void uimRemoteRadioStateIndication(int slotId, int state) throws RemoteException;

    abstract class Stub extends Binder implements IReceiveRadioCallback {
        /**
         * Both sides must use this exact string, since the proxy writes it as the token and the
         * stub's enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR =
                "com.miui.virtualsim.service.IReceiveRadioCallback";
        /**
         * Only one method exists, so it takes the first user transaction code; the proxy and the
         * stub must agree on it.
         */
        static final int TRANSACTION_uimRemoteRadioStateIndication = IBinder.FIRST_CALL_TRANSACTION;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IReceiveRadioCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                // A local hit skips parceling entirely, while a null binder has already returned
                // null rather than a proxy.
                return iin != null && iin instanceof IReceiveRadioCallback
                       ? (IReceiveRadioCallback) iin
                       : new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION -> {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_uimRemoteRadioStateIndication -> {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match the proxy's write order, slot first and then
                    // state, or the two values arrive swapped.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.uimRemoteRadioStateIndication(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default -> {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IReceiveRadioCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void uimRemoteRadioStateIndication(int slotId, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slotId);
                    _data.writeInt(state);
                    // Flags 0 make this a blocking two-way call, so the caller waits until the
                    // receiver's method has returned.
                    this.mRemote.transact(TRANSACTION_uimRemoteRadioStateIndication, _data, _reply, 0);
                    // Rethrows on this side any exception the remote stub reported, before the
                    // finally block recycles both parcels.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
