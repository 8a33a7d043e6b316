package com.miui.virtualsim.security;

public class ByteUtils {

    /**
     * hex String to  byte array
     *@param hexStr : String hex to be convert
     *@return  byte array
     */
    public static byte[] hexStringToBytes(String hexStr) {
        byte[] out = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length(); i += 2) {
            out[i / 2] = (byte) Integer.parseInt(hexStr.substring(i, i + 2), 16);
        }

        return out;
    }

    /**
     * bytes to String  hex
     * @param b input  byte
     * @return String hex
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Convert value to bytes after swapping its byte order.
     *
     * @param value input int
     * @return byte[] of the swapped value
     */
    public static byte[] convertToBytesBigEndian(int value) {
        int mI;
        mI = (value & 0x000000ff) << 24 | (value & 0xff000000) >>> 24
                | (value & 0x0000ff00) << 8 | (value & 0x00ff0000) >> 8;
        return convertToBytes(mI);
    }

    /**
     * Convert value to bytes after swapping its byte order.
     *
     * @param value input int
     * @return byte[] of the swapped value
     */
    public static byte[] convertToBytesLittleEndian(int value) {
        int mI;
        mI = (value & 0x000000ff) << 24 | (value & 0xff000000) >>> 24
                | (value & 0x0000ff00) << 8 | (value & 0x00ff0000) >> 8;
        return convertToBytes(mI);
    }

    /**
     * Convert bytes to int. Bytes order is Big-Endian
     *
     * @param bytes input bytes
     * @return int read from the first 4 bytes
     */
    public static int convertIntFromBytes(byte[] bytes) {
        return convertIntFromBytes(bytes, 0);
    }

    /**
     * Convert bytes to int. Bytes order is Big-Endian
     *
     * @param bytes input bytes
     * @param offset index of the first byte
     * @return int read from 4 bytes at offset
     */
    public static int convertIntFromBytes(byte[] bytes, int offset) {
        return ((0xFF & bytes[offset]) << 24)
                + ((0xFF & bytes[(offset + 1)]) << 16)
                + ((0xFF & bytes[(offset + 2)]) << 8)
                + (0xFF & bytes[(offset + 3)]);
    }

    public static long convertLongFromBytes(byte[] bytes) {
        return convertLongFromBytes(bytes, 0);
    }

    public static long convertLongFromBytes(byte[] bytes, int off) {
        return ((long) (bytes[off + 7] & 0xFF)) +
                (((long) (bytes[off + 6] & 0xFF)) << 8) +
                (((long) (bytes[off + 5] & 0xFF)) << 16) +
                (((long) (bytes[off + 4] & 0xFF)) << 24) +
                (((long) (bytes[off + 3] & 0xFF)) << 32) +
                (((long) (bytes[off + 2] & 0xFF)) << 40) +
                (((long) (bytes[off + 1] & 0xFF)) << 48) +
                (((long) (bytes[off] & 0xFF)) << 56);
    }

    /**
     * Convert value Integer to buffer bytes.
     *
     * @param value input int
     * @return byte[] len is 4
     */
    public static byte[] convertToBytes(int value) {
        byte[] mB;
        mB = new byte[4];
        mB[0] = ((byte) (value >> 24));
        mB[1] = ((byte) (value >> 16));
        mB[2] = ((byte) (value >> 8));
        mB[3] = ((byte) value);
        return mB;
    }

    /**
     * Convert value Long to buffer bytes.
     *
     * @param l input long
     * @return byte[] len is 8
     */
    public static byte[] convertToBytes(long l) {
        byte[] rst = new byte[8];
        rst[7] = (byte) l;
        rst[6] = (byte) (l >>>= 8);
        rst[5] = (byte) (l >>>= 8);
        rst[4] = (byte) (l >>>= 8);
        rst[3] = (byte) (l >>>= 8);
        rst[2] = (byte) (l >>>= 8);
        rst[1] = (byte) (l >>>= 8);
        rst[0] = (byte) (l >>>= 8);
        return rst;
    }

    /**
     * Only swap the byte Big/Little order
     */
    public static int swapBigLittleEndian(int value) {
        int mI;
        mI = (value & 0x000000ff) << 24 | (value & 0xff000000) >>> 24
                | (value & 0x0000ff00) << 8 | (value & 0x00ff0000) >> 8;
        return mI;
    }
}
