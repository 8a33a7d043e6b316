// Stand-in for the MediaTek virtual-SIM adaptor client vsim.adaptor.client.vsimmain (a vendor modem
// library, never published). This host has no such modem adaptor: every request fails with
// NOT_AVAILABLE, and no slot or capability is reported.
package vsim.adaptor.client;

public class vsimmain {
    private static final int NOT_AVAILABLE = -2;

    public static int processVSIM(int action, int slotId) {
        return NOT_AVAILABLE;
    }

    public static int restartVSIM(int slotId) {
        return NOT_AVAILABLE;
    }

    public static int disableProcess(int action, int slotId) {
        return NOT_AVAILABLE;
    }

    /** The slots (1 or 2) that can host the virtual SIM; none here. */
    public static int getCapability() {
        return 0;
    }

    public static boolean isSupportCTSimCapability() {
        return false;
    }
}
