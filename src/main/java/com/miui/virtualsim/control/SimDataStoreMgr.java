/*
 * Routes SIM record saves, lookups and deletions to the storage backend that SecurityFactory
 * returns for a security type, using "miroaming" when none is given. Deletions also drop the entry
 * from the in-memory SimInfoList, while saves and lookups do not touch that list.
 */
package com.miui.virtualsim.control;

import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.security.SecurityFactory;

import java.util.ArrayList;

public class SimDataStoreMgr {

    private SimDataStoreMgr() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, under the JVM's
     * class-initialization lock, so concurrent first calls still share one object.
     */
    private static class Holder {
        static final SimDataStoreMgr INSTANCE = new SimDataStoreMgr();
    }

    public static SimDataStoreMgr getInstance() {
        return Holder.INSTANCE;
    }

    static final String TAG = "VS-SimDataStoreMgr";

    public void saveSimInfo(ArrayList<SimInfo> simInfos) {
        saveSimInfo(simInfos, "miroaming");
    }

    public void saveSimInfo(ArrayList<SimInfo> simInfos, String securityType) {
        for (SimInfo simInfo:
                simInfos) {
            saveSimInfo(simInfo, securityType);
        }
    }

    public void saveSimInfo(SimInfo simInfo) {
        saveSimInfo(simInfo,"miroaming");
    }

    public void saveSimInfo(SimInfo simInfo, String securityType) {
        SecurityFactory.getInterface(securityType).saveSimInfo(simInfo);
    }

    public SimInfo getSimInfo(String iccId){
        return getSimInfo(iccId, "miroaming");
    }
    public SimInfo getSimInfo(String iccId, String securityType){
        return SecurityFactory.getInterface(securityType).getSimInfo(iccId);
    }

    public void removeSimInfo(ArrayList<String> iccIds) {
        removeSimInfo(iccIds, "miroaming");
    }

    /**
     * The backend is fetched again for each ICCID, and an empty list does nothing. Each record is
     * deleted from storage before its in-memory entry is removed.
     */
    public void removeSimInfo(ArrayList<String> iccIds, String securityType) {
        for (String iccid:
                iccIds) {
            SecurityFactory.getInterface(securityType).deleteSimInfo(iccid);
            SimInfoList.remove(iccid);
        }
    }

    public void removeSimInfo(String iccId) {
        removeSimInfo(iccId, "miroaming");
    }

    public void removeSimInfo(String iccId, String securityType) {
        SecurityFactory.getInterface(securityType).deleteSimInfo(iccId);
        SimInfoList.remove(iccId);
    }

    public void removeAllSimInfo(){
        removeAllSimInfo("miroaming");
    }

    /**
     * Clears storage first, then empties the whole SimInfoList.
     */
    public void removeAllSimInfo(String securityType){
        SecurityFactory.getInterface(securityType).deleteAllSimInfo();
        SimInfoList.clear();
    }
}
