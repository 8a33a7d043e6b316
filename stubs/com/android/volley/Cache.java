// Stand-in for Volley's Cache (com.android.volley), not served on Maven Central: only the Entry that Response.success carries; nothing is stored on disk.
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Time (epoch ms) after which the entry is expired. */
        public long ttl;
        /** Time (epoch ms) after which the entry should be refreshed. */
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
