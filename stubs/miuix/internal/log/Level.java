// Stand-in for the vendor UI SDK's log levels miuix.internal.log.Level (not published on any
// registry).
package miuix.internal.log;

public enum Level {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, FATAL
}
