// Stand-in for the vendor verification SDK's UnknownValueException (com.xiaomi.verificationsdk.internal), which has no
// public package: a device check could not decide.
package com.xiaomi.verificationsdk.internal;

public class UnknownValueException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnknownValueException(String message) {
        super(message);
    }
}
