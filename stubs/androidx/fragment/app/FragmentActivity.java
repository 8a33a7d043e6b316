// Stand-in for androidx.fragment's FragmentActivity (an AAR served only by Google's repository):
// the activity base that the app's screens build on.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
