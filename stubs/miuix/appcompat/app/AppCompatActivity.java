// Stand-in for the vendor UI SDK's miuix AppCompatActivity (not published on any registry): an
// activity whose action bar is the platform's own, wrapped as a miuix ActionBar.
package miuix.appcompat.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar appCompatActionBar;

    public ActionBar getAppCompatActionBar() {
        if (appCompatActionBar == null && getActionBar() != null) {
            appCompatActionBar = new ActionBar(getActionBar());
        }
        return appCompatActionBar;
    }

    /**
     * The vendor's extra side padding of the content on wide (tablet, unfolded) windows. The
     * content here is laid out as on a phone, without extra padding.
     */
    public void setExtraHorizontalPaddingEnable(boolean enable) {
    }

    public void setExtraHorizontalPaddingLevel(int level) {
    }

    /** The vendor's floating (windowed) presentation of the activity; here the window stays full. */
    public void setFloatingWindowMode(boolean floating) {
    }
}
