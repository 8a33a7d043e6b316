// Stand-in for the vendor UI SDK's miuix.internal.log.message.MessageReceiver (not published on any
// registry): a log message that writes itself into a builder, with the throwable it carries.
package miuix.internal.log.message;

public interface MessageReceiver {
    void appendTo(StringBuilder builder);

    Throwable getThrowable();
}
