// Stand-in for the vendor UI SDK's log record formatter interface miuix.internal.log.format
// ErrorCallback (not published on any registry), which the vendored SimpleFormatter implements.
package miuix.internal.log.format;

import miuix.internal.log.Level;
import miuix.internal.log.message.MessageReceiver;

public interface ErrorCallback {
    String format(String loggerName, String category, long time, Level level, String msg, Throwable e);

    String format(String loggerName, String category, long time, Level level, MessageReceiver messageReceiver);
}
