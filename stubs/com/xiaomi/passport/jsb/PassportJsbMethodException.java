// Stand-in for the vendor passport SDK's PassportJsbMethodException (com.xiaomi.passport.jsb), which has no public
// package: a bridge method refused or failed, with the code the page is told.
package com.xiaomi.passport.jsb;

public class PassportJsbMethodException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public PassportJsbMethodException(int code, String message) {
        super(message);
        this.code = code;
    }
}
