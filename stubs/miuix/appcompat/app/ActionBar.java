// Stand-in for the vendor UI SDK's miuix ActionBar (not published on any registry): hands each call
// on to the platform action bar that it wraps.
package miuix.appcompat.app;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    private final android.app.ActionBar platform;

    public ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }
}
