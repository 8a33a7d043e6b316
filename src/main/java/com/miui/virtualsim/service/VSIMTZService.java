/*
 * Abstract front for virtual SIM operations: enrolment, adding, deleting, fetching and listing SIM
 * records, authentication and activation, with records keyed by byte arrays. Callers reach an
 * implementation only through get, which picks one of two ready-made instances from
 * DeviceUtils.isTzSupported. Only simAdd, active and activateDone declare
 * VSIMServiceNotAvailableException; the other methods report through their return values.
 */
package com.miui.virtualsim.service;

import com.miui.virtualsim.utils.DeviceUtils;

/**
 * 虚拟SIM卡操作类
 */
public abstract class VSIMTZService {

    /**
     * Both implementations are created when the class loads, and get only chooses between
     * them.
     */
    private static VSIMTZService TZ_INSTANCE = new TZVSIMTZService();
    private static VSIMTZService NORMAL_INSTANCE = new NormalVSIMTZService();

    public static VSIMTZService get() {
        // The check runs on every call and is not cached, so the instance follows whatever
        // DeviceUtils.isTzSupported returns at that moment.
        return DeviceUtils.isTzSupported() ? NORMAL_INSTANCE : TZ_INSTANCE;
    }

    public abstract boolean isSupportEnrollV3();

    public abstract String enroll();

    public abstract boolean isEnrolled();

    public abstract boolean simAdd(byte[] simData) throws VSIMServiceNotAvailableException;

    public abstract boolean simDel(byte[] imsiBytes);

    public abstract byte[] simGet(byte[] imsiBytes);

    public abstract String simList();

    public abstract String auth(byte[] imsiBytes, byte[] data);

    /**
     * Overload of auth that takes a third byte array ahead of the data.
     */
    public abstract String auth(byte[] imsiBytes, byte[] iccidBytes, byte[] data);

    public abstract byte[] active(byte[] data) throws VSIMServiceNotAvailableException;

    public abstract int activateDone() throws VSIMServiceNotAvailableException;

    /**
     * VSIMServiceNotAvailableException
     */
    public static class VSIMServiceNotAvailableException extends Exception {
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
