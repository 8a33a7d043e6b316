// Stand-in for the Qualcomm remote-UICC client usb.uicc.client.virtualsim (a vendor modem library,
// never published). This host has no such modem: enabling fails with NOT_AVAILABLE and disabling
// has nothing to disable.
package usb.uicc.client;

import java.util.ArrayList;

public class virtualsim {
    private static final int NOT_AVAILABLE = -2;

    public static int enableVirtualSim(String imsi, int slotId, String simType, String mccMnc,
            ArrayList<String> fplmn, String iccId) {
        return NOT_AVAILABLE;
    }

    public static int disableVirtualSim() {
        return NOT_AVAILABLE;
    }
}
