/*
 * Implements the "tz" security backend on top of VSIMTZService. generateRsaKey enrolls a device
 * key, cuts the returned hex string into a public-key block and a signature, stores both in
 * preferences and uploads them. saveSimInfo packs a SimInfo into a fixed-offset byte record for
 * simAdd, and getSimInfo reads the same offsets back from simGet. auth forwards a challenge
 * together with the active virtual SIM's IMSI. TZUtil.getTzPublicKeyLength chooses between the
 * 1024 and 2048 layouts, and TZUtil.resetTZFlag is called on several failure paths.
 */
package com.miui.virtualsim.security;

import android.text.TextUtils;
import android.util.Log;

import android.provider.MiuiSettings;
import com.miui.virtualsim.algorithm.Utils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.service.VSIMTZService;
import com.miui.virtualsim.utils.Base64Coder;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.ImsiUtil;
import com.miui.virtualsim.utils.LogUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.cloud.common.IOUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class TZInterfaceV2 implements SecurityInterface {
    private static final String TAG = "VS-TZInterfaceV2";
    /**
     * Set at the start of an enrollment and cleared on enroll failure, on a parsing exception, or
     * by the upload completion callback; while it is set, further generateRsaKey calls return at
     * once.
     */
    private boolean isCreatingKey = false;

    @Override
    public String getTag() {
        return "tz";
    }

    @Override
    public String getSEID() {
        return "";
    }

    @Override
    public boolean isHasPubickKey() {
        // Reads the "miroaming" upload flag, which generateRsaKey and TZUtil.resetTZFlag delete.
        return UserPreferenceManager.getFlagUploadKey(VirtualSimApp.getInstance(),
                "miroaming");
    }

    /**
     * Both arguments are parsed as hex, so "010001" becomes 65537.
     */
    private static PublicKey getRsaPublicKeyByNe(String modulusArg,String publicExponent) throws InvalidKeySpecException, NoSuchAlgorithmException {
        BigInteger bigIntegerModulus = new BigInteger(modulusArg, 16);
        BigInteger bigIntegerE = new BigInteger(publicExponent, 16);
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntegerModulus, bigIntegerE);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
        return publicKey;
    }

    @Override
    public void generateRsaKey() {
        if (isCreatingKey) {
            Log.i(TAG, "Creating Key, ingore dup generateRsaKey");
            return;
        }
        isCreatingKey = true;
        Log.i(TAG, "generateRsaKey");
        // Clears the upload flag and every stored SIM record before enrolling, because records
        // saved with the previous key layout cannot be kept.
        UserPreferenceManager.deleteFlagUploadKey(VirtualSimApp.getInstance(), "miroaming");
        SimDataStoreMgr.getInstance().removeAllSimInfo();
        CommonUtil.recordClearSimData("generate_rsakey_tz");
        String pubkeyNESign = VSIMTZService.get().enroll();
        if (TextUtils.isEmpty(pubkeyNESign)) {
            Log.e(TAG, "failed to generateRsaKey");
            // With adaptor support, the device is marked as absent from the cloud and the factory
            // is rebuilt, then generateRsaKey runs on whichever interface the factory now returns;
            // otherwise only the TZ flag is reset.
            if (CommonUtil.isSupportVsimAdaptor()) {
                UserPreferenceManager.saveIsDeviceExistInMiClound(VirtualSimApp.getInstance(), false);
                SecurityFactory.resetInstance();
                SecurityFactory.getInterface().generateRsaKey();
            } else {
                TZUtil.resetTZFlag();
            }
            isCreatingKey = false;
            LogUtil.writeLog(CommonUtil.getOrderIdOrMmId(),
                    "type_network_log", "tz_generate_key_exception", null);
            return;
        }
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "pubkeyNESign length is " + pubkeyNESign.length() + "\npubkeyNESign is:\n" + pubkeyNESign);
        }
        try {
            String pubkey_ne = "";
            RSAPublicKey rsaPublicKey ;
            String sign = "";
            // The 1024 layout uses chars 0-287 for the key block (modulus 8-263, i.e. 256 hex
            // chars or 128 bytes; exponent 272-287) and 288-415 for the signature. The 2048 layout
            // uses 0-543 for the key block (modulus 8-519, i.e. 512 hex chars or 256 bytes;
            // exponent 528-543) and 544-671 for the signature. A shorter string throws and is
            // caught below.
            if (TZUtil.getTzPublicKeyLength() == 1024) {
                pubkey_ne = pubkeyNESign.substring(0, 288);
                sign = pubkeyNESign.substring(288, 416);
                String modulus = pubkey_ne.substring(8, 264);
                String publicExponent = pubkey_ne.substring(272, 288);
                rsaPublicKey = (RSAPublicKey) getRsaPublicKeyByNe(modulus, publicExponent);
            } else {
                pubkey_ne = pubkeyNESign.substring(0, 544);
                sign = pubkeyNESign.substring(544, 672);
                String modulus = pubkey_ne.substring(8, 520);
                String publicExponent = pubkey_ne.substring(528, 544);
                rsaPublicKey = (RSAPublicKey) getRsaPublicKeyByNe(modulus, publicExponent);
            }
            // Stores the Base64 X.509 encoding; getTzPublicKeyLength later tests its length
            // against 216, which a 256-byte modulus alone (344 Base64 chars) exceeds.
            String strPubKey = new String(Base64Coder.encode(rsaPublicKey.getEncoded()));
            UserPreferenceManager.saveTZPublicKey(VirtualSimApp.getInstance(), strPubKey);

            // 128 hex chars give 64 bytes, which are split into two 32-byte halves and DER-wrapped
            // before upload.
            byte [] sign_bytes = Utils.hexStringToBytes(sign);
            byte [] sign_bytes_final = nakedSignatureToStandardSignature(sign_bytes);
            sign = Utils.bytesToHexString(sign_bytes_final);
            // The completion callback is the only place that clears isCreatingKey on the success
            // path; the saved value joins the key block and the DER signature hex with a comma.
            NetworkRequestMgr.getInstance().uploadMiroamingPublicKey(pubkey_ne, sign, strPubKey, () -> isCreatingKey = false);
            UserPreferenceManager.saveTZPublicKeyNESign(VirtualSimApp.getInstance(), pubkey_ne + "," + sign);
        } catch (Exception e) {
            Log.e(TAG, "failed to generateRsaKey", e);
            isCreatingKey = false;
        }
    }

    // Converts a raw r||s signature into a DER encoded SEQUENCE of two INTEGERs
    public static byte[] nakedSignatureToStandardSignature(byte[] nakedSignature) {
        // An odd-length input puts the extra byte into s. With 64 bytes, r and s get 32 bytes
        // each. The single-byte length fields require the whole content to stay within 127 bytes.
        int half = nakedSignature.length / 2;
        byte[] r = Arrays.copyOfRange(nakedSignature, 0, half);
        byte[] s = Arrays.copyOfRange(nakedSignature, half, nakedSignature.length);
        int rLength = (byte) r.length;
        int sLength = (byte) s.length;
        // A set high bit would read as a negative INTEGER, so the length grows by one and a 0x00
        // byte is written before the value.
        if (r.length > 0 && (r[0] & 0x80) != 0) {
            rLength++;
            rLength = (byte) rLength;
        }
        if (s.length > 0 && (s[0] & 0x80) != 0) {
            sLength++;
            sLength = (byte) sLength;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        try {
            dataOut.writeByte(0x30);
            // The 4 counts the tag and length bytes of both INTEGERs; with r padded, 33 + 4 + 32 =
            // 69, i.e. 0x45.
            dataOut.writeByte(rLength + 4 + sLength);
            dataOut.writeByte(0x02);
            dataOut.writeByte(rLength);
            if (rLength > r.length) {
                dataOut.writeByte(0);
            }
            dataOut.write(r);
            dataOut.writeByte(0x02);
            dataOut.writeByte(sLength);
            if (sLength > s.length) {
                dataOut.writeByte(0);
            }
            dataOut.write(s);
        } catch (IOException e) {
            // Writes into a ByteArrayOutputStream do not throw IOException, and closing it keeps
            // the buffer readable.
            throw new RuntimeException("Never happed. ", e);
        } finally {
            IOUtil.closeQuietly(dataOut);
        }
        return out.toByteArray();
    }

    @Override
    public String getPublickey() {
        return UserPreferenceManager.getTZPublickKey(VirtualSimApp.getInstance());
    }


    @Override
    public byte[] auth(byte[] data) {
        // An empty IMSI in the system setting means no virtual SIM is active, so null is returned
        // without calling TZ.
        String miuiImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(miuiImsi)) {
            Log.e(TAG, "vsim don't enabled");
            return null;
        }
        String imsi = ImsiUtil.getPureImsi(miuiImsi);
        String random = Utils.bytesToHexString(data);
        // When an R15 flag exists, the three-argument overload is used. Both the IMSI and the hex
        // form of the challenge are passed as ASCII bytes.
        byte[] flag = SimInfoList.getEnableR15();
        String results = null;
        if (flag==null) {
            results = VSIMTZService.get().auth(imsi.getBytes(), random.getBytes());
        } else {
            results = VSIMTZService.get().auth(imsi.getBytes(), random.getBytes(), flag);
        }
        if (results == null) {
            Log.e(TAG, "failed to get auth from TZ");
            return null;
        }
        // A result of exactly 110 or 36 hex chars is returned as 55 or 18 bytes. A longer result
        // is cut to its first 110 chars (if over 110) or first 36 (if over 36) and accepted only
        // if that prefix ends in "9000". For example, 40 chars become a 36-char prefix; under 36
        // chars gives null.
        if (results.length() == 110 || results.length() == 36) {
            return Utils.hexStringToBytes(results);
        } else {
            String prefix = "";
            if (results.length() > 110) {
                prefix = results.substring(0, 110);
            } else if (results.length() > 36) {
                prefix = results.substring(0, 36);
            }
            if (!TextUtils.isEmpty(prefix) && prefix.endsWith("9000")) {
                return Utils.hexStringToBytes(prefix);
            }
        }
        Log.e(TAG, "auth data   length is " + results.length() + ", data is " + results);
        return null;
    }

    @Override
    public boolean doBeforeEnableVirtualSim() {
        return true;
    }

    @Override
    public void doAfterEnableVirtualSim() {

    }

    @Override
    public byte[] getExtraEnableData(String iccId) {
        return null;
    }

    @Override
    public boolean saveSimInfo(SimInfo info) {
        if (info == null) {
            Log.e(TAG, "save info is null");
            return false;
        }
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "save simInfo " + info);
        }
        // The record has these offsets: type 0, sim type 4, IMSI 8, ICCID 17, skip to 43, ke
        // 43-58, MCC/MNC 59-258, R15 304, FPLMN 309, APN 333, SPN 353, id 370, EVDO IMSI 390.
        // getSimInfo reads the same offsets.
        byte[] data = new byte[1024];
        int index = 0;
        //写入flag
        int type = 3;
        // Flag 2 marks the 1024-bit key layout and 3 the 2048 one; only 2 adds the ota_pub area
        // below.
        if (TZUtil.getTzPublicKeyLength() == 1024) {
            type = 2;
        }
        byte[] bytes = ByteUtils.convertToBytes(ByteUtils.swapBigLittleEndian(type));
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += bytes.length;
        //写入simtype
        int simType = 0;
        if (SimInfo.USIM.equals(info.getSimType())) {
            simType = 1;
        } else if (SimInfo.CSIM.equals(info.getSimType())) {
            simType = 2;
        }
        bytes = ByteUtils.convertToBytes(ByteUtils.swapBigLittleEndian(simType));
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += bytes.length;
        //写入imsi
        bytes = Utils.hexStringToBytes(ImsiUtil.getPureImsi(info.getImsi()));
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += bytes.length;
        //写入iccid
        bytes = Utils.hexStringToBytes(info.getIccid());
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += bytes.length;
        index += 16;

        //写入ke
        String data2 = info.getData2();
        if (!TextUtils.isEmpty(data2)) {
            bytes = Utils.hexStringToBytes(data2);
            for (int i = 0; i < bytes.length; i++) {
                data[i + index] = bytes[i];
            }
        }
        index += 16;
        //写入mcc_mnc
        List<String> mccMncList = info.getMccMncArr();
        int oldIndex = index;
        // Each entry takes 5 bytes (3 LAI bytes, 0x80, 0x00), so the 200-byte area holds at most
        // 40 entries and the rest are dropped.
        for (String mccMnc : mccMncList) {
            if ((index - oldIndex + 5) > 200) {
                break;
            }
            bytes = ImsiUtil.getLAI(mccMnc);
            data[index] = bytes[0];
            data[index + 1] = bytes[1];
            data[index + 2] = bytes[2];
            data[index + 3] = (byte) 0x80;
            data[index + 4] = 0x00;
            index += 5;
        }
        // Moves to the fixed end of the area plus a 45-byte gap, giving 304 for R15 whatever the
        // number of entries.
        index = oldIndex + 200;
        index += 45;
        //写入r15
        data2 = info.getR15();
        // R15 is written only when it is exactly 10 hex chars (5 bytes); otherwise the slot stays
        // zero, which getSimInfo treats as absent.
        if (!TextUtils.isEmpty(data2) && data2.length() == 10) {
            bytes = Utils.hexStringToBytes(data2);
            for (int i = 0; i < bytes.length; i++) {
                data[i + index] = bytes[i];
            }
        }
        index += 5;
        //写入fplmn
        List<String> fplmnList = info.getFplmnArr();
        oldIndex = index;
        // Five-digit entries are left-padded with '0', so "12345" becomes bytes 01 23 45. Each
        // entry takes 3 bytes, so at most 8 fit in 24.
        for (String mccMnc : fplmnList) {
            if ((index - oldIndex + 3) > 24) {
                break;
            }
            if (mccMnc.length() == 5) {
                mccMnc = "0" + mccMnc;
            }
            bytes = Utils.hexStringToBytes(mccMnc);
            for (int i = 0; i < bytes.length; i++) {
                data[i + index] = bytes[i];
            }
            index += bytes.length;
        }
        index = oldIndex + 24;
        //写入apn
        bytes = info.getApn().getBytes();
        // APN, SPN and id each use a length byte followed by a slot of 19, 16 and 19 bytes;
        // getSimInfo accepts lengths 1-19, 1-16 and 1-19. getApn and getSpn must not be null.
        data[index] = (byte) bytes.length;
        index += 1;
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += 19;
        //写入spn
        bytes = info.getSpn().getBytes();
        data[index] = (byte) bytes.length;
        index += 1;
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += 16;
        //写入id
        bytes = String.valueOf(info.getSimInfoId()).getBytes();
        data[index] = (byte) bytes.length;
        index += 1;
        for (int i = 0; i < bytes.length; i++) {
            data[i + index] = bytes[i];
        }
        index += 19;
        //写入imsi_evdo
        if (SimInfo.CSIM.equals(info.getSimType())) {
            bytes = Utils.hexStringToBytes(ImsiUtil.getPureImsi(info.getImsi_evdo()));
            for (int i = 0; i < bytes.length; i++) {
                data[i + index] = bytes[i];
            }
            index += bytes.length;
        } else {
            index += 9;
        }
        index += 16;

        //记录rsa公钥
        if (!TextUtils.isEmpty(info.getData1())) {
            // Stored as ASCII hex text, so each decoded byte takes two bytes of the 256-byte slot.
            bytes = Utils.bytesToHexString(Crypto.fromBase64(info.getData1())).getBytes();
            for (int i = 0; i < bytes.length; i++) {
                data[i + index] = bytes[i];
            }
        }
        index += 256;
        // The 2048 layout doubles the key slot instead of adding ota_pub, so both layouts end at
        // 927 bytes.
        if (TZUtil.getTzPublicKeyLength() == 2048) {
            index += 256;
        }
        //记录ota_pub
        if (type == 2) {
            if (SimInfo.CSIM.equals(info.getSimType())) {
                bytes = Utils.bytesToHexString(Crypto.fromBase64(info.getData3())).getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    data[i + index] = bytes[i];
                }
            }
            index += 256;
        }
        //写入tz
        byte[] simData = new byte[index];
        System.arraycopy(data, 0, simData, 0, index);
        // info.getImsi() must have at least 10 characters or substring throws. The same holds for
        // the IMSI argument of deleteSimInfo and getSimInfo.
        Log.i(TAG, "add "+info.getImsi().substring(10));
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "add sim data in TZ, imsi is end " + info.getImsi().substring(10));
            Log.i(TAG, "save siminfo, " + Utils.bytesToHexString(simData));
        }
        try {
            // On failure the TZ flag is reset. On success the FPLMN list is saved under the full
            // IMSI, and getSimInfo prefers that saved list over the one in TZ. Other exceptions
            // from simAdd are not caught here.
            boolean result = VSIMTZService.get().simAdd(simData);
            if (!result) {
                TZUtil.resetTZFlag();
            } else {
                UserPreferenceManager.savePreferenceFplmnList(info.getImsi(), new JSONArray(fplmnList).toString());
            }
            return result;
        } catch (VSIMTZService.VSIMServiceNotAvailableException e) {
            Log.e(TAG, "failed to add sim data to TZ", e);
        }
        return false;
    }

    @Override
    public boolean deleteSimInfo(String imsi) {
        Log.i(TAG, "delete "+imsi.substring(10));
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "delete sim data in TZ, imsi is end " + imsi.substring(10));
        }
        // The preference key uses the full IMSI, while TZ is addressed by the pure form produced
        // on the next line.
        UserPreferenceManager.removePreferenceFplmnList(imsi);
        imsi = ImsiUtil.getPureImsi(imsi);
        return VSIMTZService.get().simDel(imsi.getBytes());
    }

    @Override
    public SimInfo getSimInfo(String requestedImsi) {
        Log.i(TAG, "get "+requestedImsi.substring(10));

        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "get siminfo, imsi " + requestedImsi.substring(10));
        }
        SimInfo simInfo = null;
        String pureImsi = ImsiUtil.getPureImsi(requestedImsi);
        byte[] data = VSIMTZService.get().simGet(pureImsi.getBytes());
        if (data == null || data.length == 0) {
            Log.i(TAG, "failed to get sim data in TZ, imsi is end " + requestedImsi.substring(10));
            return null;
        } else {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "get siminfo, return " + Utils.bytesToHexString(data));
            }
        }
        simInfo = new SimInfo();
        int index = 0;
        // The layout flag is skipped, and type is then overwritten with the SIM-type word. The
        // value 2 later also gates the EVDO IMSI read.
        int type = ByteUtils.swapBigLittleEndian(ByteUtils.convertIntFromBytes(data, index));
        index += 4;
        //读取simtype
        type = ByteUtils.swapBigLittleEndian(ByteUtils.convertIntFromBytes(data, index));
        if (type == 1) {
            simInfo.setSimType(SimInfo.USIM);
        } else if (type == 2) {
            simInfo.setSimType(SimInfo.CSIM);
        } else {
            simInfo.setSimType(SimInfo.SIM);
        }
        index += 4;
        //读取imsi
        byte[] imsi = new byte[9];
        System.arraycopy(data, index, imsi, 0, 9);
        String miuiimsi = ImsiUtil.convertFromPureImsi(Utils.bytesToHexString(imsi));
        // A record whose IMSI does not end with the requested one is rejected, not returned for
        // the wrong SIM.
        if (!miuiimsi.endsWith(requestedImsi)) {
            Log.e(TAG, "TZ return sim data error, return imsi is " + miuiimsi);
            return null;
        }
        simInfo.setImsi(requestedImsi);
        index += 9;
        //读取iccid
        byte[] iccid = new byte[10];
        System.arraycopy(data, index, iccid, 0, 10);
        simInfo.setIccid(Utils.bytesToHexString(iccid));
        //skip ke
        index += 10;
        index += 16;
        index += 16;
        //读取mcc_mnc;
        ArrayList<String> mccMnc = new ArrayList<>();
        // Reads up to 40 entries of 5 bytes and stops at the first all-zero LAI.
        for (int i = 0; i < 40; i++) {
            byte[] mcc_mnc = new byte[3];
            System.arraycopy(data, index, mcc_mnc, 0, 3);
            String s = Utils.bytesToHexString(mcc_mnc);
            if ("000000".equals(s)) {
                break;
            }
            mccMnc.add(ImsiUtil.convertFromLAI(s));
            index += 5;
        }
        simInfo.setMccMnc(mccMnc);
        // 59 is the MCC/MNC start; adding the 200-byte area and the 45-byte gap gives the R15
        // offset 304.
        index = 59 + 200 + 45;
        //读取r15
        byte[] r15 = new byte[5];
        System.arraycopy(data, index, r15, 0, 5);
        String s = Utils.bytesToHexString(r15);
        if (!"0000000000".equals(s)) {
            simInfo.setR15(s);
        }
        index += 5;
        //读取fplmn
        ArrayList<String> fplmnList = new ArrayList<>();
        // Reads at most 8 three-byte entries, stops at all zeros, and strips the leading '0' that
        // saveSimInfo added.
        for (int i = 0; i < 8; i++) {
            byte[] fplmn = new byte[3];
            System.arraycopy(data, index, fplmn, 0, 3);
            s = Utils.bytesToHexString(fplmn);
            if ("000000".equals(s)) {
                break;
            } else if (s.charAt(0) == '0') {
                s = s.substring(1);
            }
            fplmnList.add(s);
            index += 3;
        }
        boolean hasLocalFplmn = false;
        String fplmnJson = UserPreferenceManager.getPreferenceFplmnList(requestedImsi);
        if (!TextUtils.isEmpty(fplmnJson)) {
            try {
                simInfo.setFplmn(new JSONArray(fplmnJson));
                hasLocalFplmn = true;
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
        if (!hasLocalFplmn) {
            simInfo.setFplmn(fplmnList);
        }
        // 309 + 24 = 333, the APN length byte.
        index = 309 + 24;
        //读取apn
        byte len = data[index];
        index += 1;
        if (len != 0 && len < 20) {
            byte[] bb = new byte[len];
            System.arraycopy(data, index, bb, 0, len);
            simInfo.setApn(new String(bb));
        } else {
            Log.e(TAG, "simData.apn.len is " + len);
        }
        index += 19;
        //读取spn
        len = data[index];
        index += 1;
        if (len != 0 && len < 17) {
            byte[] bb = new byte[len];
            System.arraycopy(data, index, bb, 0, len);
            simInfo.setSpn(new String(bb));
        } else {
            Log.w(TAG, "simData.spn.len is " + len);
        }
        index += 16;
        //读取id
        len = data[index];
        index += 1;
        if (len != 0 && len < 20) {
            byte[] bb = new byte[len];
            System.arraycopy(data, index, bb, 0, len);
            // A non-numeric id throws NumberFormatException out of this method.
            simInfo.setSimInfoId(Long.parseLong(new String(bb)));
        } else {
            Log.e(TAG, "simData.id.len is " + len);
        }
        //读取imsi_evdo
        if (type == 2) {
            // 352 + 38 = 390, the EVDO IMSI offset written by saveSimInfo.
            index = 352 + 38;
            byte[] imsi_evdo = new byte[9];
            System.arraycopy(data, index, imsi_evdo, 0, 9);
            s = Utils.bytesToHexString(imsi_evdo);
            simInfo.setImsi_evdo(ImsiUtil.convertFromPureImsi(s));
        }
        simInfo.setNetworkType(PurchasedTrafficPackageList.getNetworkType(requestedImsi));
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "sim data is "+simInfo);
        }
        return simInfo;
    }

    @Override
    public List<String> getImsiList() {
        List<String> imsiList = new ArrayList<>();
        String result = VSIMTZService.get().simList();
        if (TextUtils.isEmpty(result)) {
            return imsiList;
        }
        String[] imsis = result.split(",");
        for (String imsi : imsis) {
            // Only 18-char entries (a 9-byte pure IMSI in hex) are kept; other entries are
            // silently skipped.
            if (imsi.length() == 18) {
                imsiList.add(ImsiUtil.convertFromPureImsi(imsi));
            }
        }
        return imsiList;
    }

    @Override
    public boolean deleteAllSimInfo() {
        List<String> list = getImsiList();
        if (list != null) {
            // The individual delete results are ignored, so true is returned even if some deletes
            // fail.
            for (String imsi : list) {
                deleteSimInfo(imsi);
            }
        }
        return true;
    }
}
