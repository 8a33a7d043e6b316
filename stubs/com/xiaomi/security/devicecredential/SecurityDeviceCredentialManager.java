// Stand-in for the vendor's SecurityDeviceCredentialManager (com.xiaomi.security.devicecredential), a client of the
// phone's trusted-environment device credential with no public package. Here the credential is a software EC key pair
// (java.security), made once and kept in the app's no-backup files; the device id is derived from its public key, and
// signatures are real SHA256withECDSA signatures. It is not attested by any secure hardware.
package com.xiaomi.security.devicecredential;

import android.app.ActivityThread;
import android.app.Application;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SecurityDeviceCredentialManager {
    private static final String KEY_DIR = "security_device_credential";
    private static KeyPair keyPair;

    public static boolean isThisDeviceSupported()
            throws RemoteException, InterruptedException, OperationFailedException {
        return ActivityThread.currentApplication() != null;
    }

    public static String getSecurityDeviceId()
            throws RemoteException, InterruptedException, OperationFailedException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyPair().getPublic().getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new OperationFailedException(e);
        }
    }

    public static byte[] signWithDeviceCredential(byte[] data, boolean withDeviceId)
            throws RemoteException, InterruptedException, OperationFailedException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair().getPrivate());
            if (withDeviceId) {
                signature.update(getSecurityDeviceId().getBytes(StandardCharsets.UTF_8));
            }
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new OperationFailedException(e);
        }
    }

    public static void forceReload() throws RemoteException, InterruptedException, OperationFailedException {
        synchronized (SecurityDeviceCredentialManager.class) {
            keyPair = null;
        }
        keyPair();
    }

    private static synchronized KeyPair keyPair() throws OperationFailedException {
        if (keyPair != null) {
            return keyPair;
        }
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new OperationFailedException("no device credential: no application to keep it");
        }
        File dir = new File(application.getNoBackupFilesDir(), KEY_DIR);
        File privateFile = new File(dir, "private.der");
        File publicFile = new File(dir, "public.der");
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            if (privateFile.isFile() && publicFile.isFile()) {
                keyPair = new KeyPair(
                        factory.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(publicFile.toPath()))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateFile.toPath()))));
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair made = generator.generateKeyPair();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                Files.write(privateFile.toPath(), made.getPrivate().getEncoded());
                Files.write(publicFile.toPath(), made.getPublic().getEncoded());
                keyPair = made;
            }
            return keyPair;
        } catch (GeneralSecurityException | IOException e) {
            throw new OperationFailedException(e);
        }
    }

    public static class OperationFailedException extends Exception {
        private static final long serialVersionUID = 1L;

        public OperationFailedException(String message) {
            super(message);
        }

        public OperationFailedException(Throwable cause) {
            super(cause);
        }
    }
}
