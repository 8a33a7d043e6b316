/*
 * Builds a 55-byte authentication response. It slices OPc, SQN xor AK and AMF from the tail of
 * autn, then packs RES, CK, IK and MAC-A computed by the Milenage functions from k, OPc and rand.
 */
package com.miui.virtualsim.algorithm;

import java.security.InvalidKeyException;

public class AuthenticationImpl {
    public static byte[] authenticationUsim(byte[] k, byte[] rand, byte[] autn) {
        int pos = 0;
        byte[] Opc = new byte[16];
        // autn needs at least 33 bytes; with exactly 33, OPc is bytes 0–15, SQN xor AK is 17–22
        // and AMF is 23–24. These copies sit outside the try, so a shorter autn throws to the
        // caller.
        System.arraycopy(autn, autn.length - 16 - 17, Opc, 0, 16);
        byte[] SQNXorAK = new byte[6];
        pos = autn.length - 16;
        System.arraycopy(autn, pos, SQNXorAK, 0, 6);
        byte[] AMF = new byte[2];
        pos = autn.length - 10;
        System.arraycopy(autn, pos, AMF, 0, 2);

        // The layout has marker bytes at 0, 53 and 54, and the length bytes 8, 16, 16 and 8
        // precede RES at 2–9, CK at 11–26, IK at 28–43 and MAC-A at 45–52.
        byte[] targetOS = new byte[55];
        targetOS[0] = (byte) 0xDB;
        targetOS[1] = (byte) 0x08;
        targetOS[10] = (byte) 0x10;
        targetOS[27] = (byte) 0x10;
        targetOS[44] = (byte) 0x08;
        targetOS[53] = (byte) 0x90;
        targetOS[54] = (byte) 0x00;

        byte[] SQN = new byte[6];
        try {
            byte[] res = Milenage.f2(k, Opc, rand);
            for (int i = 0; i < 8; i++) {
                targetOS[i + 2] = res[i];
            }
            byte[] ck = Milenage.f3(k, Opc, rand);
            for (int i = 0; i < 16; i++) {
                targetOS[i + 11] = ck[i];
            }
            byte[] ik = Milenage.f4(k, Opc, rand);
            for (int i = 0; i < 16; i++) {
                targetOS[i + 28] = ik[i];
            }
            byte[] ak = Milenage.f5(k, Opc, rand);
            for (int i = 0; i < 6; i++) {
                // The AK from f5 unmasks SQN, which f1 needs for MAC-A.
                SQN[i] = (byte) (SQNXorAK[i] ^ ak[i]);
            }
            byte[] macA = Milenage.f1(k, Opc, rand, SQN, AMF);
            for (int i = 0; i < 8; i++) {
                targetOS[i + 45] = macA[i];
            }
        } catch (InvalidKeyException e) {
            // Key or array-size failures inside the calculation yield null instead of a response.
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return targetOS;
    }
}
