// Stand-in for the vendor ROM's com.android.id.IdentifierManager (never published): the ROM's
// anonymous device identifier (OAID) service, which this host lacks, so the OAID is not available
// (null).
package com.android.id;

import android.content.Context;

public class IdentifierManager {
    public static String getOAID(Context context) {
        return null;
    }
}
