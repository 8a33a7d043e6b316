package com.miui.virtualsim.service;

import com.miui.virtualsim.utils.DeviceUtils;

/**
 * 虚拟SIM卡操作类
 */
public abstract class VSIMTZService {

    /**
     * Both implementations are created when the class loads, and getInstance only chooses between
     * them.
     */
    private static VSIMTZService TZ_INSTANCE = new TZVSIMTZService();
    private static VSIMTZService NORMAL_INSTANCE = new NormalVSIMTZService();

    public static VSIMTZService getInstance() {
        // The choice is made again on every call rather than cached, so callers should not keep
        // the result across changes in device support.
        return DeviceUtils.isTzSupported() ? NORMAL_INSTANCE : TZ_INSTANCE;
    }

    public abstract boolean checkStatus(byte[] data);

    public abstract boolean isSupported();

    public abstract boolean isReady();

    public abstract byte[] wrapData(byte[] data);

    public abstract byte[] unwrapData(byte[] data) throws VSIMServiceNotAvailableException;

    public abstract boolean verifyData(byte[] data) throws VSIMServiceNotAvailableException;

    public abstract String computeSignature(byte[] data, byte[] key, byte[] salt);

    public abstract String computeDigest(byte[] data, byte[] salt);

    public abstract String getTzName();

    public abstract String getTzVersion();

    public abstract int getErrorCode() throws VSIMServiceNotAvailableException;

    /**
     * VSIMServiceNotAvailableException
     */
    public static class VSIMServiceNotAvailableException extends Exception {
        /**
         * Thrown when the underlying service cannot be reached.
         */
        public VSIMServiceNotAvailableException() {

        }

        public VSIMServiceNotAvailableException(String message) {
            super(message);
        }

        public VSIMServiceNotAvailableException(String message, Throwable cause) {
            super(message, cause);
        }

        public VSIMServiceNotAvailableException(Throwable cause) {
            super(cause);
        }
    }
}
