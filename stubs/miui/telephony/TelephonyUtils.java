// Stand-in for the vendor ROM framework's miui.telephony.TelephonyUtils (never published): masks
// personal data (numbers, ids) before it is logged.
package miui.telephony;

public class TelephonyUtils {
    /** Keeps the last four characters and masks the rest with '*'. */
    public static String pii(String value) {
        if (value == null || value.length() <= 4) {
            return value;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < value.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(value, value.length() - 4, value.length()).toString();
    }
}
