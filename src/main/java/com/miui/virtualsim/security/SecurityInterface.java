package com.miui.virtualsim.security;

import com.miui.virtualsim.model.SimInfo;

import java.util.List;

/**
 * Backend for key handling, seed authentication and per-IMSI SIM records. getTag identifies the
 * backend, and SecurityFactory persists it per platform to detect backend changes.
 */
public interface SecurityInterface {
    String getTag();

    void generateRsaKey();

    String getPublickey();

    String getSEID();

    boolean isHasPubickKey();

    byte[] auth(byte[] seed);

    List<String> getImsiList();

    SimInfo getSimInfo(String imsi);

    boolean saveSimInfo(SimInfo info);

    boolean deleteSimInfo(String imsi);

    boolean deleteAllSimInfo();

    boolean doBeforeEnableVirtualSim();

    void doAfterEnableVirtualSim();

    byte[] getExtraEnableData(String iccId);
}
