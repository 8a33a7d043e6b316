/*
 * Runs RSA key generation through the interface that SecurityFactory returns.
 */
package com.miui.virtualsim.runnable;

import com.miui.virtualsim.security.SecurityFactory;

public class UploadKeyRunnale implements Runnable {
    @Override
    public void run() {
        SecurityFactory.getInterface().generateRsaKey();
    }
}
