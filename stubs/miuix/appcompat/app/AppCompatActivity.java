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
}
