// Stand-in for the vendor push client SDK's MiPushMessage (com.xiaomi.mipush.sdk), which has no public package on a
// reachable registry: one push message (title, content, extra key/values and whether it is a pass-through message),
// passed on in intents as Serializable.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private final HashMap<String, String> extra = new HashMap<>();
    private int passThrough;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /** 1 for a pass-through message, 0 for a notification. */
    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }
}
