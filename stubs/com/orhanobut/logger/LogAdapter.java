// Stand-in for Logger's LogAdapter (com.orhanobut.logger), served only as an AAR that this Maven build cannot put on
// its class path: where Logger's messages go.
package com.orhanobut.logger;

public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
