// Stand-in for the vendor push client SDK's MiPushMessage (com.xiaomi.mipush.sdk), which has no public package on a
// reachable registry: one push message (title, content and extra key/values), passed on in intents as Serializable.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private final HashMap<String, String> extra = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
