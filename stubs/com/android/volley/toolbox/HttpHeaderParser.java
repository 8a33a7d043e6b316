// Stand-in for Volley's toolbox.HttpHeaderParser (com.android.volley), not served on Maven Central: reads charset and cache lifetimes from response headers.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {
    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    /**
     * Cache entry for the response, following Cache-Control max-age (or Expires against Date).
     * Returns null when the response says no-cache or no-store.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDateAsEpoch(headers.get("Date"));
        long serverExpires = parseDateAsEpoch(headers.get("Expires"));
        long lastModified = parseDateAsEpoch(headers.get("Last-Modified"));
        long expire = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            long maxAge = 0;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring("max-age=".length()));
                    } catch (NumberFormatException e) {
                        // An unreadable max-age leaves the entry already expired.
                    }
                }
            }
            expire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            expire = now + (serverExpires - serverDate);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.softTtl = expire;
        entry.ttl = expire;
        entry.responseHeaders = headers;
        return entry;
    }

    /** The charset named in the Content-Type header, or defaultCharset when there is none. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    /** The charset named in the Content-Type header, or ISO-8859-1 (the HTTP default). */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }

    /** An RFC 1123 date in epoch milliseconds, or 0 when absent or unreadable. */
    private static long parseDateAsEpoch(String date) {
        if (date == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
