/*
 * Converts between plain IMSI/ICCID digit strings and nibble-swapped layouts, where each digit
 * pair is stored second digit first. getLAI/convertFromLAI and getPureImsi/convertFromPureImsi are
 * inverse pairs.
 */
package com.miui.virtualsim.utils;

import com.miui.virtualsim.algorithm.Utils;

public class ImsiUtil {
    /**
     * Reorders the first five or six digits, padding with F for a five-digit input: "12345"
     * becomes "21F354", which is then parsed into three bytes.
     */
    public static byte[] getLAI(String imsi) {
        String lai = "";
        lai += imsi.charAt(1);
        lai += imsi.charAt(0);
        if (imsi.length() == 5) {
            lai += 'F';
        } else {
            lai += imsi.charAt(5);
        }
        lai += imsi.charAt(2);
        lai += imsi.charAt(4);
        lai += imsi.charAt(3);
        return Utils.hexStringToBytes(lai);
    }

    /**
     * Undoes getLAI: "21F354" gives "12345", and the F pad is dropped in either case.
     */
    public static String convertFromLAI(String lai) {
        String s = "";
        s += lai.charAt(1);
        s += lai.charAt(0);
        s += lai.charAt(3);
        s += lai.charAt(5);
        s += lai.charAt(4);
        if (lai.charAt(2) != 'F' && lai.charAt(2) != 'f') {
            s += lai.charAt(2);
        }
        return s;
    }

    /**
     * Swaps each digit pair, so "1234" gives "2143"; an odd length throws at charAt(i + 1).
     */
    public static String getBCDIccid(String iccid) {
        String ret = "";
        for (int i = 0; i < iccid.length(); i += 2) {
            ret += iccid.charAt(i + 1);
            ret += iccid.charAt(i);
        }
        return ret;
    }

    /**
     * Prepends "809", then swaps pairs: "123" becomes "809123", then "081932".
     */
    public static String getPureImsi(String imsi) {
        imsi = "809" + imsi;
        String s = "";
        for (int i = 0; i < imsi.length(); i = i + 2) {
            s += imsi.charAt(i + 1);
            s += imsi.charAt(i);
        }
        return s;
    }

    /**
     * Swaps pairs back and strips the three-character prefix, so "081932" returns "123".
     */
    public static String convertFromPureImsi(String pureImsi) {
        String s = "";
        for (int i = 0; i < pureImsi.length(); i = i + 2) {
            s += pureImsi.charAt(i + 1);
            s += pureImsi.charAt(i);
        }
        s = s.substring(3);
        return s;
    }
}
