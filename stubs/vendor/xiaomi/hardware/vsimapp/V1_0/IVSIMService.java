// Stand-in for the vendor HAL interface vendor.xiaomi.hardware.vsimapp.V1_0.IVSIMService (the HIDL
// virtual-SIM trusted-zone daemon, never published). This host has no such HAL, so getService()
// fails as HIDL does when the service is not registered.
package vendor.xiaomi.hardware.vsimapp.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public interface IVSIMService {
    static IVSIMService getService() throws RemoteException {
        throw new NoSuchElementException("vendor.xiaomi.hardware.vsimapp@1.0::IVSIMService/default is not available");
    }

    String enroll() throws RemoteException;

    String enroll_v3(int publicKeyLength) throws RemoteException;

    int is_enrolled() throws RemoteException;

    int sim_add(ArrayList<Byte> simData) throws RemoteException;

    int sim_del(String imsi) throws RemoteException;

    ArrayList<Byte> sim_get(String imsi) throws RemoteException;

    String sim_list() throws RemoteException;

    String auth(String imsi, String data) throws RemoteException;

    String auth2(String imsi, String iccId, int length, ArrayList<Byte> data) throws RemoteException;
}
