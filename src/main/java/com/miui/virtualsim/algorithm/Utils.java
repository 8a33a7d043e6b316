package com.miui.virtualsim.algorithm;

public class Utils {
    /*
     *  Convert a String with the hex representation to a byte
     *  array based on 1 byte/number. So
     *      hexStringToBytes("0f") -> [00001111]
     *      hexStringToBytes("ffd") -> StringIndexOutOfBoundsException
     *      hexStringToBytes("gg") -> NumberFormatException
     */
    public static byte[] hexStringToBytes(String s) {
        byte[] val = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2)
            val[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        return val;
    }
    /**
     * Two decimal digits per byte: "0712" gives [7, 12]. An odd length throws.
     */
    public static byte[] decStringToBytes(String s) {
        byte[] val = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2)
            val[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 10);
        return val;
    }
    /**
     * Convert a byte array into a lowercase hex String, two digits per byte.
     */
    public static String bytesToHexString(byte[] b) {
        return bytesToHexString(b, 0);
    }
    public static String bytesToHexString(byte[] b, int start) {
        return bytesToHexString(b, start, b.length);
    }
    /**
     * Returns null when start > end or end exceeds the array; a negative start throws. {0x0f,
     * (byte) 0xa0} gives "0fa0".
     */
    public static String bytesToHexString(byte[] b, int start, int end) {
        if (start > end || end > b.length)
            return null;

        StringBuilder sb = new StringBuilder();

        for (int i = start; i < end; i++) {
            int unsignedByte = 0xff & b[i];
            String s = Integer.toHexString(unsignedByte);
            if (s.length() == 1)
                sb.append('0');
            sb.append(s);
        }

        return sb.toString();
    }
}
