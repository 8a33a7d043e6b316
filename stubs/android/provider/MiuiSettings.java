// Stand-in for the vendor ROM's hidden platform class android.provider.MiuiSettings (never published):
// the virtual-SIM state the ROM keeps, read and written as Settings.Secure keys (the keys the app
// also reads directly, e.g. "virtual_sim_imsi", "virtual_sim_slot_id" and "misim_imsi").
package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

public class MiuiSettings {
    public static class VirtualSim {
        private static final String IMSI = "virtual_sim_imsi";
        private static final String ICCID = "virtual_sim_iccid";
        private static final String SLOT_ID = "virtual_sim_slot_id";
        private static final String STATUS = "virtual_sim_status";
        private static final String TYPE = "virtual_sim_type";
        private static final String SUPPORT_NETWORK_TYPE = "virtual_sim_support_network_type";
        private static final String MISIM_IMSI = "misim_imsi";
        private static final String MISIM_ID = "misim_id";

        private static ContentResolver resolver(Context context) {
            return context.getContentResolver();
        }

        public static boolean isVirtualSimEnabled(Context context) {
            return !TextUtils.isEmpty(getVirtualSimImsi(context));
        }

        public static String getVirtualSimImsi(Context context) {
            return Settings.Secure.getString(resolver(context), IMSI);
        }

        public static void setVirtualSimImsi(Context context, String imsi) {
            Settings.Secure.putString(resolver(context), IMSI, imsi);
        }

        public static String getVirtualSimIccId(Context context) {
            return Settings.Secure.getString(resolver(context), ICCID);
        }

        public static void setVirtualSimIccId(Context context, String iccId) {
            Settings.Secure.putString(resolver(context), ICCID, iccId);
        }

        public static int getVirtualSimSlotId(Context context) {
            return Settings.Secure.getInt(resolver(context), SLOT_ID, 0);
        }

        public static void setVirtualSimSlotId(Context context, int slotId) {
            Settings.Secure.putInt(resolver(context), SLOT_ID, slotId);
        }

        public static int getVirtualSimStatus(Context context) {
            return Settings.Secure.getInt(resolver(context), STATUS, -1);
        }

        public static void setVirtualSimStatus(Context context, int status) {
            Settings.Secure.putInt(resolver(context), STATUS, status);
        }

        public static void setVirtualSimType(Context context, int type) {
            Settings.Secure.putInt(resolver(context), TYPE, type);
        }

        public static void setSupportNetworkType(Context context, String type) {
            Settings.Secure.putString(resolver(context), SUPPORT_NETWORK_TYPE, type);
        }

        /** The MiSim is enabled when the enabled virtual SIM is the one stored as MiSim. */
        public static boolean isMiSimEnabled(Context context) {
            String miSimImsi = Settings.Secure.getString(resolver(context), MISIM_IMSI);
            return !TextUtils.isEmpty(miSimImsi) && miSimImsi.equals(getVirtualSimImsi(context));
        }

        public static void setMiSimImsi(Context context, String imsi) {
            Settings.Secure.putString(resolver(context), MISIM_IMSI, imsi);
        }

        public static long getMiSimId(Context context) {
            return Settings.Secure.getLong(resolver(context), MISIM_ID, -1);
        }

        public static void setMiSimId(Context context, long id) {
            Settings.Secure.putLong(resolver(context), MISIM_ID, id);
        }
    }
}
