/*
 * Formats log records as text: a timestamp, the level and logger name in brackets, the category,
 * then the message and any stack trace. Each thread gets its own ThreadCache through a
 * ThreadLocal, so the StringBuilder, the PrintWriter that writes into that same builder and the
 * incremental date formatter are reused across calls without locking. formatRecord clears the
 * builder, has CachedDateFormat append the timestamp, appends the rest and caps the result at 8192
 * chars.
 */
package miuix.internal.log.format;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Calendar;

import miuix.internal.log.Level;
import miuix.internal.log.message.MessageReceiver;

public class SimpleFormatter implements ErrorCallback {

    private static final String SEPARATOR = " - ";

    // Use thread local to reduce the object creation
    private ThreadLocal<ThreadCache> threadCaches = new ThreadLocal<ThreadCache>() {
        // Runs once per thread on its first get, so no two threads share a builder or date cache.
        @Override
        protected ThreadCache initialValue() {
            return createThreadCache();
        }

        protected ThreadCache createThreadCache() {
            return new ThreadCache();
        }
    };


    @Override
    public String format(String loggerName, String category, long time, Level level,
                         String msg, Throwable e) {
        return formatRecord(loggerName, category, time, level, msg, null, e);
    }

    @Override
    public String format(String loggerName, String category, long time, Level level,
                         MessageReceiver messageReceiver) {
        // Passing a null msg makes formatRecord take the message text from the receiver instead.
        return formatRecord(loggerName, category, time, level, null, messageReceiver,
                messageReceiver.getThrowable());
    }

    private String formatRecord(String loggerName, String category, long time, Level level,
                                String msg, MessageReceiver messageReceiver, Throwable e) {
        ThreadCache threadCache = threadCaches.get();
        StringBuilder builder = threadCache.builder;
        // The builder still holds this thread's previous record, so it must be emptied before
        // reuse.
        builder.setLength(0);
        threadCache.dateFormat.format(builder, time);
        builder.append(SEPARATOR).append('[').append(level.name()).append("::")
                .append(loggerName).append(']').append(SEPARATOR).append(category)
                .append(": ");
        if (msg == null) {
            messageReceiver.appendTo(builder);
        } else {
            builder.append(msg);
        }
        builder.append('\n');
        if (e != null) {
            // The writer wraps this same builder, so the stack trace is appended right after the
            // message's newline.
            e.printStackTrace(threadCache.writer);
        }
        // Longer records are cut to 8192 chars; trimToSize then lets the builder shed the extra
        // capacity a long trace made it grow.
        if(builder.length() > 8 * 1024) {
            builder.setLength(8 * 1024);
            builder.trimToSize();
        }
        return builder.toString();
    }

    private static class CachedDateFormat {
        // Caches the formatted time and only rewrites the parts
        // that changed since the last call
        private static final int MILLIS_PER_SECOND = 1000;
        private static final int MILLIS_PER_MINUTE = 60000;
        private static final int SECONDS_PART_LENGTH;
        private static final int MILLIS_DIGITS;

        static {
            // These are the lengths of the seconds-plus-millis tail (6) and the millis tail (3) of
            // the cached text.
            SECONDS_PART_LENGTH = "ss,SSS".length();
            MILLIS_DIGITS = "SSS".length();
        }

        /**
         * Both starts are the time floored to a multiple of 60000 or 1000 ms; a minuteStart of 0
         * means the buffer was never filled.
         */
        private long minuteStart;
        private long secondStart;
        private long lastTime;
        private StringBuilder buffer = new StringBuilder();
        private Calendar calendar = Calendar.getInstance();

        public void format(StringBuilder builder, long time) {
            // A repeated timestamp reuses the buffer unchanged.
            if (time != lastTime) {
                // A new minute, a first call or a time earlier than the cached minute needs a full
                // rebuild from Calendar.
                if (minuteStart == 0 || time < minuteStart ||
                        time >= minuteStart + MILLIS_PER_MINUTE) {
                    fillPrefix(time);
                    minuteStart = (time / MILLIS_PER_MINUTE) * MILLIS_PER_MINUTE;
                    secondStart = (time / MILLIS_PER_SECOND) * MILLIS_PER_SECOND;
                } else if (time < secondStart || time >= secondStart + MILLIS_PER_SECOND) {
                    int diff = (int) (time - minuteStart);
                    int seconds = diff / MILLIS_PER_SECOND;
                    int millis = diff - seconds * MILLIS_PER_SECOND;
                    buffer.setLength(buffer.length() - SECONDS_PART_LENGTH);
                    appendPadded(buffer, seconds, 2).append(',');
                    appendPadded(buffer, millis, 3);
                    secondStart = minuteStart + seconds * MILLIS_PER_SECOND;
                } else {
                    int millis = (int) (time - secondStart);
                    buffer.setLength(buffer.length() - MILLIS_DIGITS);
                    appendPadded(buffer, millis, 3);
                }
                lastTime = time;
            }
            builder.append(buffer);
        }

        /**
         * Builds the full date and time text; the tail rewrites in format depend on it ending in
         * "ss,SSS".
         */
        private void fillPrefix(long time) {
            buffer.setLength(0);
            calendar.setTimeInMillis(time);
            buffer.append(calendar.get(Calendar.YEAR)).append('-');
            appendPadded(buffer, calendar.get(Calendar.MONTH) + 1, 2).append('-');
            appendPadded(buffer, calendar.get(Calendar.DAY_OF_MONTH), 2).append(' ');
            appendPadded(buffer, calendar.get(Calendar.HOUR_OF_DAY), 2).append(':');
            appendPadded(buffer, calendar.get(Calendar.MINUTE), 2).append(':');
            appendPadded(buffer, calendar.get(Calendar.SECOND), 2).append(',');
            appendPadded(buffer, calendar.get(Calendar.MILLISECOND), 3);
        }

        /**
         * Zero-pads to width 2 or 3, e.g. 7 at width 3 gives "007" and 45 gives "045"; any other
         * width appends the number as is.
         */
        private StringBuilder appendPadded(StringBuilder builder, int num, int padded) {
            switch (padded) {
                case 2:
                    if (num < 10) {
                        builder.append('0');
                    }
                    builder.append(num);
                    break;
                case 3:
                    if (num < 10) {
                        builder.append("00");
                    } else if (num < 100) {
                        builder.append('0');
                    }
                    builder.append(num);
                    break;
                default:
                    builder.append(num);
                    break;
            }
            return builder;
        }
    }

    private static class ThreadCache {
        CachedDateFormat dateFormat = new CachedDateFormat();
        StringBuilder builder = new StringBuilder();
        /**
         * The writer and the record text share one builder, which is what puts stack traces into
         * the formatted string.
         */
        PrintWriter writer = new PrintWriter(new StringBuilderWriter(builder));

        ThreadCache() {
        }
    }

    /**
     * Writes straight into a StringBuilder; Writer's other write methods pass through the
     * char-array write.
     */
    private static class StringBuilderWriter extends Writer {
        private StringBuilder builder;

        public StringBuilderWriter(StringBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            checkBounds(cbuf.length, off, len);
            if(len == 0) {
                return;
            }
            builder.append(cbuf, off, len);
        }

        private static void checkBounds(int cSize, int off, int len) {
            // OR-ing off and len tests both for negatives at once; e.g. size 10, off 8, len 3
            // throws since only 2 chars remain.
            if ((off | len) < 0 || off > cSize || cSize - off < len) {
                throw new ArrayIndexOutOfBoundsException("length=" + cSize +
                        "; regionStart=" + off + "; regionLength=" + len);
            }
        }

        /**
         * Text goes into the builder at once, so there is nothing to flush or release.
         */
        @Override
        public void flush() throws IOException {
            // No-op
        }

        @Override
        public void close() throws IOException {
            // No-op
        }
    }
}
