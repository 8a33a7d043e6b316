// Stand-in for androidx.activity's ActivityResult (an AAR served only by Google's repository): the
// result code and data that a started activity returned.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }

    @Override
    public String toString() {
        String code = mResultCode == Activity.RESULT_OK ? "RESULT_OK"
                : mResultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(mResultCode);
        return "ActivityResult{resultCode=" + code + ", data=" + mData + '}';
    }
}
