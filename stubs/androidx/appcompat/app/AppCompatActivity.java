// Stand-in for androidx.appcompat's AppCompatActivity (an AAR served only by Google's repository):
// the FragmentActivity that the vendor UI SDK's activity builds on; views are looked up in the
// activity's own window, as AppCompatActivity does.
package androidx.appcompat.app;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
