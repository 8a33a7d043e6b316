// Stand-in for Logger's Logger (com.orhanobut.logger), served only as an AAR that this Maven build cannot put on its
// class path: keeps the adapters that messages are handed to.
package com.orhanobut.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("adapter");
        }
        adapters.add(adapter);
    }
}
