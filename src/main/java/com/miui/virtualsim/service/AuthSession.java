package com.miui.virtualsim.service;

/**
 * The authentication exchange between the modem and the running authentication service: how many
 * challenges in a row have failed since the session began.
 */
public class AuthSession {
    private static int sFailures = 0;

    /**
     * Counts one more failed challenge and returns how many failed in a row.
     */
    static synchronized int onAuthenticationFailed() {
        return ++sFailures;
    }

    /**
     * Starts a new session, as after the service is restarted.
     */
    public static synchronized void reset() {
        sFailures = 0;
    }
}
