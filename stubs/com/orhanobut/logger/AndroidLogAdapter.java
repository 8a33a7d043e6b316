// Stand-in for Logger's AndroidLogAdapter (com.orhanobut.logger), served only as an AAR that this Maven build cannot
// put on its class path: hands every message on to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public class AndroidLogAdapter implements LogAdapter {

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
