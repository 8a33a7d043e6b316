// Stand-in for the vendor passport SDK's PassportJsbMethodResult (com.xiaomi.passport.jsb), which has no public
// package: the value a bridge method returns to the page at once.
package com.xiaomi.passport.jsb;

import org.json.JSONObject;

public class PassportJsbMethodResult {
    private final Object value;

    public PassportJsbMethodResult(boolean value) {
        this.value = value;
    }

    public PassportJsbMethodResult(JSONObject value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
