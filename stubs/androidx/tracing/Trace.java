// Stand-in for AndroidX Tracing's Trace (androidx.tracing, an AAR served only by Google's repository): Glide marks its
// start-up with it; handed on to Android's own android.os.Trace.
package androidx.tracing;

public final class Trace {
    private Trace() {
    }

    public static void beginSection(String label) {
        android.os.Trace.beginSection(label);
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }
}
