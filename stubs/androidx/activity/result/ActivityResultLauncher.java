// Stand-in for androidx.activity's ActivityResultLauncher (an AAR served only by Google's
// repository): starts the request that was registered with the activity.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
