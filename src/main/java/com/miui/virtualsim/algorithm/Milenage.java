/*
 * Provides functions f1–f5, f1star and f5star plus OPc derivation over a shared Rijndael32Bit
 * cipher keyed with k. Each of f2–f5 and f5star encrypts OPc xor rand, masks that with rand,
 * rotates it by a per-function byte count and flips a per-function bit in the last byte. It then
 * encrypts again, masks with rand once more and returns a slice of the 16-byte result. f1 and
 * f1star instead mix a rotated SQN/AMF block into the first ciphertext. Callers pass the same k,
 * OPc and rand to several functions, and each function rekeys the cipher itself.
 */
package com.miui.virtualsim.algorithm;

import java.security.InvalidKeyException;

public class Milenage {

    /**
     * One cipher instance is shared by all functions; every function calls init(k) on it before
     * encrypting.
     */
    private static Rijndael32Bit rijndael = new Rijndael32Bit();

    /*
     * F1 function.
     */
    public static byte[] f1(byte[] k, byte[] Opc, byte[] rand, byte[] SQN, byte[] AMF) throws
        InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] IN1 = new byte[16];
        byte[] temp = new byte[16];
        byte[] f1result = new byte[8];

        // Loops bounded by both lengths leave the trailing temp bytes zero when Opc or rand is
        // shorter than 16.
        for (int i=0; i<Opc.length && i<rand.length; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }
        byte[] result = rijndael.encrypt(temp);

        // IN1 is SQN, AMF, SQN, AMF for a 6-byte SQN and 2-byte AMF; longer inputs overrun the
        // 16-byte buffer and throw.
        for (int i = 0; i < SQN.length; i++) {
            IN1[i]= SQN[i];
            IN1[8 + i]= SQN[i];
        }
        for (int i=0; i<AMF.length; i++) {
            IN1[6 + i]= AMF[i];
            IN1[14 + i]= AMF[i];
        }

        // Index (i + 8) % 16 rotates by eight bytes: IN1[0] xor rand[0] lands at temp[8], and
        // IN1[8] xor rand[8] lands at temp[0].
        for (int i=0; i<IN1.length; i++)
            temp[(i + 8) % 16] = (byte) (IN1[i] ^ rand[i]);

        for (int i=0; i<result.length; i++)
            temp[i] = (byte) (temp[i] ^ result[i]);

        result = rijndael.encrypt(temp);
        for (int i=0; i<result.length && i<rand.length; i++) {
            result[i] = (byte)(result[i] ^ rand[i]);
        }
        // MAC-A is the first 8 bytes; f1star takes the last 8 bytes of the same construction.
        for (int i=0; i<8; i++) {
            f1result[i]=result[i];
        }
        return f1result;
    }

    /*
     * F2 function.
     */
    public static byte[] f2(byte[] k, byte[] Opc, byte[] rand)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] temp = new byte[16];
        byte[] f2result = new byte[8];

        for (int i=0; i<Opc.length && i<rand.length; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }

        byte[] result = rijndael.encrypt(temp);

        for (int i=0; i<result.length && i<rand.length; i++) {
            temp[i] = (byte) (result[i] ^ rand[i]);
        }

        // Constant 1 goes in the last byte with no rotation; for 16-byte inputs f5 repeats this
        // exact computation, so f2 keeps bytes 8–15 while f5 keeps bytes 0–5.
        temp[15] ^= 1;

        result = rijndael.encrypt(temp);

        for (int i=0; i<result.length && i<rand.length; i++) {
            result[i] = (byte) (result[i] ^ rand[i]);
        }

        for(int i=0; i<f2result.length; i++ )
            f2result[i]=result[i + 8];

        return f2result;

    }

    /*
     * F3 function.
     */
    public static byte[] f3(byte[] k, byte[] Opc, byte[] rand)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] temp = new byte[16];
        byte[] f3result = new byte[16];

        for (int i=0; i<16; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }

        byte[] result = rijndael.encrypt(temp);

        // Index (i + 12) % 16 puts result[4] xor rand[4] at temp[0], a left rotation by four
        // bytes.
        for (int i=0; i<16; i++)
            temp[(i + 12) % 16] = (byte) (result[i] ^ rand[i]);

        temp[15] ^= 2;

        result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++) {
            result[i] =  (byte)(result[i] ^ rand[i]);
        }

        for (int i=0; i<16; i++){
            f3result[i] = result[i];
        }

        return f3result;
    }

    /*
     * F4 function.
     */
    public static byte[] f4(byte[] k, byte[] Opc, byte[] rand)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] temp = new byte[16];
        byte[] f4result = new byte[16];

        for (int i=0; i<16; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }

        byte[] result = rijndael.encrypt(temp);

        // Rotation is by eight bytes, then constant 4 goes in the last byte; all 16 output bytes
        // form the result.
        for (int i=0; i<16; i++)
            temp[(i + 8) % 16] = (byte) (result[i] ^ rand[i]);

        temp[15] ^= 4;
        result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++) {
            result[i] =  (byte)(result[i] ^ rand[i]);
        }

        for (int i=0; i<16; i++){
            f4result[i] = result[i];
        }

        return f4result;
    }

    /*
     * f5 function.
     */
    public static byte[] f5(byte[] k, byte[] Opc, byte[] rand)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] temp = new byte[16];
        byte[] f5result = new byte[6];

        for (int i=0; i<16; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }

        byte[] result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++)
            temp[i] = (byte) (result[i] ^ rand[i]);

        temp[15] ^= 1;
        result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++) {
            result[i] =  (byte)(result[i] ^ rand[i]);
        }

        for (int i=0; i<6; i++){
            f5result[i] = result[i];
        }

        return f5result;
    }

    /*
     * f1star function.
     */
    public static byte[] f1star(byte[] k, byte[] Opc, byte[] rand, byte[] SQN, byte[] AMF)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] IN1 = new byte[16];
        byte[] temp = new byte[16];
        byte[] f1result = new byte[8];

        for (int i=0; i<16; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }
        byte[] result = rijndael.encrypt(temp);

        // Same IN1 layout as f1, but with fixed 6- and 2-byte counts, so a shorter SQN or AMF
        // throws ArrayIndexOutOfBoundsException.
        for (int i=0; i<6; i++) {
            IN1[i]= SQN[i];
            IN1[8 + i]= SQN[i];
        }
        for (int i=0; i<2; i++) {
            IN1[6 + i]= AMF[i];
            IN1[14 + i]= AMF[i];
        }

        for (int i=0; i<16; i++)
            temp[(i + 8) % 16] = (byte) (IN1[i] ^ rand[i]);

        for (int i=0; i<16; i++)
            temp[i] = (byte) (temp[i] ^ result[i]);

        result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++) {
            result[i] =  (byte)(result[i] ^ rand[i]);
        }
        // Keeps the second half of the output, unlike f1, which keeps the first half.
        for (int i=0; i<8; i++) {
            f1result[i]=result[i + 8];
        }

        return f1result;
    }

    /*
     * f5 star function.
     */
    public static byte[] f5star(byte[] k, byte[] Opc, byte[] rand)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] temp = new byte[16];
        byte[] f5starResult = new byte[6];

        for (int i=0; i<16; i++) {
            temp[i] = (byte) (Opc[i] ^ rand[i]);
        }
        byte[] result = rijndael.encrypt(temp);

        // Index (i + 4) % 16 rotates left by twelve bytes; constant 8 then marks the last byte.
        for (int i=0; i<16; i++)
            temp[(i + 4) % 16] = (byte) (result[i] ^ rand[i]);

        temp[15] ^= 8;
        result = rijndael.encrypt(temp);

        for (int i=0; i<16; i++) {
            result[i] =  (byte)(result[i] ^ rand[i]);
        }

        for (int i=0; i<6; i++){
            f5starResult[i] = result[i];
        }

        return f5starResult;
    }

    /*
     * Compute OPc.
     */
    public static byte[] computeOpC(byte[] k, byte[] op)
            throws InvalidKeyException, ArrayIndexOutOfBoundsException {

        rijndael.init(k);
        byte[] result = rijndael.encrypt(op);
        byte[] opc = new byte[result.length];
        // opc starts zeroed, so ^= just stores E_k(op) xor op; an op byte of 0x0F against a cipher
        // byte of 0xF0 gives 0xFF.
        for (int i=0; i<result.length; i++)
            opc[i] ^= (byte) (result[i] ^ op[i]);

        return opc;
    }
}
