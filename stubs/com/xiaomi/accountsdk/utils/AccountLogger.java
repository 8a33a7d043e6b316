// Stand-in for the vendor account SDK's AccountLogger (com.xiaomi.accountsdk.utils), which has no public package:
// the logger interface that an app hands to PassportSDK.init.
package com.xiaomi.accountsdk.utils;

public class AccountLogger {

    public interface Logger {
        void log(String tag, String message);

        void log(String tag, String message, Throwable tr);

        void log(String tag, Throwable tr);

        void log(HttpRequestLog requestLog);
    }

    /** One HTTP request the SDK made, for a Logger. */
    public static class HttpRequestLog {
    }
}
