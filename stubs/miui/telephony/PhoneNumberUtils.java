// Stand-in for the vendor ROM framework's miui.telephony.PhoneNumberUtils (never published): phone
// number parsing with the ROM's number-location lookup. The lookup needs the ROM's location database,
// which this host lacks, so operator and location are unknown (empty).
package miui.telephony;

import android.content.Context;

public class PhoneNumberUtils {
    public static class PhoneNumber {
        public static PhoneNumber parse(CharSequence number) {
            return new PhoneNumber();
        }

        public String getOperator(Context context) {
            return "";
        }

        public String getLocation(Context context) {
            return "";
        }
    }
}
