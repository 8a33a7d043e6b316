// Stand-in for the vendor HAL interface vendor.xiaomi.hardware.vsimapp.IVSIMService (the AIDL
// virtual-SIM trusted-zone daemon, never published). Only an in-process implementation can be used:
// the daemon's wire protocol is not known here, so a remote binder gives no interface (null).
package vendor.xiaomi.hardware.vsimapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVSIMService extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.vsimapp.IVSIMService";

    String enroll() throws RemoteException;

    String enroll_v3(int publicKeyLength) throws RemoteException;

    int is_enrolled() throws RemoteException;

    int sim_add(byte[] simData) throws RemoteException;

    int sim_del(String imsi) throws RemoteException;

    byte[] sim_get(String imsi) throws RemoteException;

    String sim_list() throws RemoteException;

    String auth(String imsi, String data) throws RemoteException;

    String auth2(String imsi, String iccId, int length, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IVSIMService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSIMService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IVSIMService ? (IVSIMService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
