/*
 * Lets a client hand the service one IReceiveRadioCallback and later withdraw it over Binder, with
 * each call returning an int status. The Proxy side writes the interface token and the callback's
 * binder, transacts, then reads back any remote exception and the int. The Stub side checks the
 * token, turns the binder back into a callback through IReceiveRadioCallback.Stub.asInterface,
 * calls the concrete method and writes the status.
 * ReceiveRadioStateService.ReceiveRadioServiceBinder answers with its RemoteError codes, where 0
 * is ERROR_NONE and 1 is ERROR_GENERIC.
 */
package com.miui.virtualsim.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReceiveRadioService extends IInterface {
    int registerCallback(IReceiveRadioCallback cb) throws RemoteException;

    int unregisterCallback(IReceiveRadioCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IReceiveRadioService {
        private static final String DESCRIPTOR =
                "com.miui.virtualsim.service.IReceiveRadioService";
        /**
         * Codes are positional: register is the first user code and unregister the next, so
         * reordering them on one side only would route calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IReceiveRadioService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IReceiveRadioService
                       ? (IReceiveRadioService) iin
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
                case TRANSACTION_registerCallback -> {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel becomes a null callback here, and a binder from
                    // another process becomes a Proxy, so the implementation calls back across
                    // processes through it.
                    IReceiveRadioCallback _arg0 =
                            IReceiveRadioCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    // The status is written after writeNoException because the proxy reads them in
                    // that order.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback -> {
                    data.enforceInterface(DESCRIPTOR);
                    IReceiveRadioCallback _arg0 =
                            IReceiveRadioCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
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

        private static class Proxy implements IReceiveRadioService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int registerCallback(IReceiveRadioCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing locally,
                    // leaving the service to decide the status it returns.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // readException throws first if the service failed, so the int is read only
                    // after a normal return.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unregisterCallback(IReceiveRadioCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // ReceiveRadioServiceBinder clears its stored callback whatever binder arrives
                    // here.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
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
