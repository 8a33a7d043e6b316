// Stand-in for androidx.appcompat's ActionBar (an AAR served only by Google's repository): the
// action bar API, handed on to the platform's own action bar of the activity's window.
package androidx.appcompat.app;

public abstract class ActionBar {
}
