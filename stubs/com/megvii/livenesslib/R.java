// Stand-in for the resources of the face-liveness SDK (com.megvii.livenesslib), which has no public package or
// documentation; it keeps the names its callers use. raw.livenessmodel is the SDK's licensed detection model, which
// this host does not have: the id names no resource of this app, so opening it fails and detection never starts.
package com.megvii.livenesslib;

public final class R {
    public static final class raw {
        public static final int livenessmodel = 0;
    }
}
