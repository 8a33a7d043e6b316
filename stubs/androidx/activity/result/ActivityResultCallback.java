// Stand-in for androidx.activity's ActivityResultCallback (an AAR served only by Google's
// repository).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
