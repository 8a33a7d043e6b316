// Stand-in for androidx.appcompat's AppCompatActivity (an AAR served only by Google's repository).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
