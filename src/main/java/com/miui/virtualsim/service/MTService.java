/*
 * Sends a text command to a system service found by name in ServiceManager and returns that
 * service's text reply. sendCommand writes the interface token, the command as a zero-terminated
 * byte array and the mode int, transacts synchronously, then turns the reply's byte array back
 * into a String. A missing service and a failed transaction both surface as
 * MTServiceNotAvailableException, and both parcels are recycled on every path.
 */
package com.miui.virtualsim.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.Arrays;

/**
 * 与手机服务进行交互
 */
public class MTService {
    public static final int MODE_DEFAULT = 1;

    private static final String TAG = "VS-MTService";
    private static final String SERVICE_NAME = "com.xiaomi.mtservice";
    private static final String DESCRIPTOR = "xiaomi.IMTService";
    private static final int TRANSACTION_EXECUTE = 257;
    /**
     * A single shared instance; apart from constants the class keeps no fields, so calls share no
     * state.
     */
    private static MTService INSTANCE = new MTService();

    private MTService() {
    }

    public static MTService getInstance() {
        return INSTANCE;
    }

    /**
     * 发送命令
     */
    public String sendCommand(String command, int mode) throws MTServiceNotAvailableException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.writeStringAsBytes(data, command);
            data.writeInt(mode);
            // The binder is looked up on every call, and a null lookup throws before transact is
            // reached.
            this.getServiceBinder().transact(TRANSACTION_EXECUTE, data, reply, 0);
            return this.readBytesAsString(reply);
        } catch (RemoteException ex) {
            Log.d(TAG, "Service not available");
            // Only a RemoteException from transact is wrapped here; the lookup failure already
            // throws this exception type.
            throw new MTServiceNotAvailableException(ex);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * 读取
     */
    private String readBytesAsString(Parcel reply) {
        byte[] data = reply.createByteArray();
        // Decoded with the platform default charset, the same one getBytes uses when the command
        // is written.
        return new String(data);
    }

    /**
     * 写入命令
     */
    private void writeStringAsBytes(Parcel data, String command) {
        byte[] array = command.getBytes();
        // Appends one zero byte as a terminator; for example "AB" becomes the three bytes 0x41
        // 0x42 0x00.
        array = Arrays.copyOf(array, array.length + 1);
        array[array.length - 1] = 0;
        data.writeByteArray(array);
    }

    /**
     * 获取IBinder
     */
    private IBinder getServiceBinder() throws MTServiceNotAvailableException {
        IBinder service = ServiceManager.getService(SERVICE_NAME);
        if (service == null) {
            Log.e(TAG, "Service not available");
            throw new MTServiceNotAvailableException("Service not available. ");
        }
        return service;
    }

    /**
     * MTServiceNotAvailableException
     */
    public static class MTServiceNotAvailableException extends Exception {
        public MTServiceNotAvailableException() {
        }

        public MTServiceNotAvailableException(String message) {
            super(message);
        }

        public MTServiceNotAvailableException(String message, Throwable cause) {
            super(message, cause);
        }

        public MTServiceNotAvailableException(Throwable cause) {
            super(cause);
        }
    }
}
