// Stand-in for the vendor's SecurityDeviceCredentialManager (com.xiaomi.security.devicecredential), the client of
// the phone's secure-hardware device credential, which has no public package. This machine has no such hardware:
// the device is not supported and every credential operation fails.
package com.xiaomi.security.devicecredential;

import android.os.RemoteException;

public class SecurityDeviceCredentialManager {

    public static boolean isThisDeviceSupported()
            throws RemoteException, InterruptedException, OperationFailedException {
        return false;
    }

    public static String getSecurityDeviceId()
            throws RemoteException, InterruptedException, OperationFailedException {
        throw new OperationFailedException("no device credential");
    }

    public static byte[] signWithDeviceCredential(byte[] data, boolean withDeviceId)
            throws RemoteException, InterruptedException, OperationFailedException {
        throw new OperationFailedException("no device credential");
    }

    public static void forceReload() throws RemoteException, InterruptedException, OperationFailedException {
        throw new OperationFailedException("no device credential");
    }

    public static class OperationFailedException extends Exception {
        private static final long serialVersionUID = 1L;

        public OperationFailedException(String message) {
            super(message);
        }
    }
}
