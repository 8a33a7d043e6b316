package com.miui.virtualsim.service;

import android.os.ServiceManager;

/**
 * The TrustZone app reached through the vendor vsim HAL: the AIDL service when the phone has it,
 * otherwise the HIDL service. The choice is made on each call, so a HAL that starts later is
 * used.
 */
public class TZVSIMTZService extends VSIMTZService {
    private static final String AIDL_SERVICE_NAME = "vendor.xiaomi.hardware.vsimapp.IVSIMService/default";

    private final VSIMTZService aidlService = new VSIMTZServiceImplV3();
    private final VSIMTZService hidlService = new VSIMTZServiceImplV2();

    private VSIMTZService hal() {
        return ServiceManager.checkService(AIDL_SERVICE_NAME) != null ? aidlService : hidlService;
    }

    @Override
    public boolean isSupportEnrollV3() {
        return hal().isSupportEnrollV3();
    }

    @Override
    public String enroll() {
        return hal().enroll();
    }

    @Override
    public boolean isEnrolled() {
        return hal().isEnrolled();
    }

    @Override
    public boolean simAdd(byte[] simData) throws VSIMServiceNotAvailableException {
        return hal().simAdd(simData);
    }

    @Override
    public boolean simDel(byte[] imsiBytes) {
        return hal().simDel(imsiBytes);
    }

    @Override
    public byte[] simGet(byte[] imsiBytes) {
        return hal().simGet(imsiBytes);
    }

    @Override
    public String simList() {
        return hal().simList();
    }

    @Override
    public String auth(byte[] imsiBytes, byte[] data) {
        return hal().auth(imsiBytes, data);
    }

    @Override
    public String auth(byte[] imsiBytes, byte[] iccidBytes, byte[] data) {
        return hal().auth(imsiBytes, iccidBytes, data);
    }

    @Override
    public byte[] active(byte[] data) throws VSIMServiceNotAvailableException {
        return hal().active(data);
    }

    @Override
    public int activateDone() throws VSIMServiceNotAvailableException {
        return hal().activateDone();
    }
}
