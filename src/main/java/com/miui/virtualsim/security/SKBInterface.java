/*
 * Implements SecurityInterface for the skb scheme: key checks, key regeneration, dispatch of
 * authentication commands and storage of sim info. Key state lives in UserPreferenceManager.
 * isHasPubickKey compares a library MD5 with a stored one and drops the upload flag on a mismatch.
 * generateRsaKey requests a new private key and wipes stored sim info. doBeforeEnableVirtualSim
 * blocks enabling until the private, public and identity keys are all present and no upgrade is
 * running. The sim info methods pass straight through to SimInfoDao.
 */
package com.miui.virtualsim.security;

import android.util.Log;

import com.miui.common.utils.MD5FileUtil;
import com.miui.virtualsim.auth.AuthSkb;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.dao.SimInfoDao;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.io.File;
import java.util.List;

import miui.os.Build;

public class SKBInterface implements SecurityInterface {
    private static final String TAG = "VS-SKBInterface";

    public String getTag() {
        return "skb";
    }

    public boolean isHasPubickKey() {
        String libSkbMd5;
        // When isNorLater is false, no MD5 check runs and the stored upload flag is returned
        // unchanged.
        if (VersionManager.isNorLater()) {
            if (CommonUtil.useAppLibDirSkb()) {
                // With the app library dir in use, the expected MD5 is a fixed constant chosen by
                // whether Build reports any 64-bit ABI; otherwise it is computed from the system
                // library file.
                libSkbMd5 = Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "96c98a70c037dcea819d25ec32277ab5" : "8ddb1c1185942de9b6a92086c26c3333";
            } else {
                libSkbMd5 = MD5FileUtil.getFileMD5String(new File(VirtualSimConstants.SKB_SYSTEM_PATH));
            }
            String a1NSkbMd5 = UserPreferenceManager.getA1NSkbMd5();
            Log.i(TAG, "libSkbMd5:" + libSkbMd5 + " -- a1nSkbMd5:" + a1NSkbMd5);
            // The comparison ignores case. On a mismatch the local MD5 is reset to empty and the
            // upload flag is deleted before it is read on the return line.
            if (!libSkbMd5.equalsIgnoreCase(a1NSkbMd5)) {
                UserPreferenceManager.saveLocalSkbMd5("");
                UserPreferenceManager.deleteFlagUploadKey(VirtualSimApp.getInstance(), "miroaming");
            }
        }
        return UserPreferenceManager.getFlagUploadKey(VirtualSimApp.getInstance(), "miroaming");
    }

    /**
     * A new private key is requested first, then the upload flag is cleared, all stored sim info
     * is removed, and the clearing is recorded under "generate_rsakey_skb".
     */
    public void generateRsaKey() {
        NetworkRequestMgr.getInstance().fetchSkbPrivateKey();
        UserPreferenceManager.deleteFlagUploadKey(VirtualSimApp.getInstance(), "miroaming");
        SimDataStoreMgr.getInstance().removeAllSimInfo();
        CommonUtil.recordClearSimData("generate_rsakey_skb");
    }

    public String getPublickey() {
        return UserPreferenceManager.getSkbPublicKey(VirtualSimApp.getInstance());
    }

    /**
     * Dispatches on the first two bytes, so cmd must hold at least two. cla 0 with ins -120 (0x88)
     * goes to USIM auth, and cla -127 (0x81) with ins -128 (0x80) goes to CSIM auth. Any other
     * pair returns the two bytes {111, 0}.
     */
    public byte[] auth(byte[] cmd) {
        byte cla = cmd[0];
        byte ins = cmd[1];
        if (cla == 0 && ins == -120) {
            Log.i(TAG, "auth by usim");
            return AuthSkb.authUsim(cmd);
        } else if (cla == -127 && ins == -128) {
            Log.i(TAG, "auth by csim");
            return AuthSkb.authCsim(cmd);
        } else {
            Log.e(TAG, "unsupported auth cla&ins");
            return new byte[]{111, 0};
        }
    }

    /**
     * Returns true only when all skb keys are present and no upgrade is in progress. In both
     * failing cases the client is asked to upgrade.
     */
    public boolean doBeforeEnableVirtualSim() {
        if (!isSkbInfoAvailable()) {
            UpgradeController.getInstance().notifyClientUpgrade();
            return false;
        } else if (!UpgradeController.getInstance().isUpgrading()) {
            return true;
        } else {
            UpgradeController.getInstance().notifyClientUpgrade();
            return false;
        }
    }

    public void doAfterEnableVirtualSim() {
    }

    /**
     * A key counts as present when its stored value is non-null; all three must be present.
     */
    protected static boolean isSkbInfoAvailable() {
        VirtualSimApp virtualSimApp = VirtualSimApp.getInstance();
        boolean hasIdentityKey = false;
        boolean hasPrivateKey = UserPreferenceManager.getSkbPrivateKey(virtualSimApp) != null;
        boolean hasPublicKey = UserPreferenceManager.getSkbPublicKey(virtualSimApp) != null;
        if (UserPreferenceManager.getCliperSkbIdentityKey(virtualSimApp) != null) {
            hasIdentityKey = true;
        }
        return hasPrivateKey && hasPublicKey && hasIdentityKey;
    }

    /**
     * SimInfoDao does the storage, and this method and both delete methods return true whatever
     * the DAO does.
     */
    public boolean saveSimInfo(SimInfo simInfo) {
        SimInfoDao.saveSimInfo(simInfo);
        return true;
    }

    public boolean deleteSimInfo(String imsi) {
        SimInfoDao.removeSimInfoByImsi(imsi);
        return true;
    }

    public SimInfo getSimInfo(String imsi) {
        return SimInfoDao.getSimInfoByImsi(imsi);
    }

    public List<String> getImsiList() {
        return SimInfoDao.getImsiList();
    }

    public boolean deleteAllSimInfo() {
        SimInfoDao.removeAllSimInfo();
        return true;
    }

    /**
     * This scheme supplies no extra enable data and reports an empty SEID.
     */
    public byte[] getExtraEnableData(String data) {
        return null;
    }

    public String getSEID() {
        return "";
    }
}
