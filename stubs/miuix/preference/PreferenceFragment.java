// Stand-in for the vendor UI SDK's miuix PreferenceFragment (not published on any registry): a
// settings screen, the androidx PreferenceFragmentCompat.
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
