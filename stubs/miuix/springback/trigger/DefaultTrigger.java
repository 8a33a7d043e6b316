// Stand-in for the vendor UI SDK's miuix DefaultTrigger (not published on any registry): the
// standard trigger of a SpringBackLayout, with a refresh action at the top and a load-more action
// at the bottom.
package miuix.springback.trigger;

import android.content.Context;

public class DefaultTrigger extends BaseTrigger {
    public DefaultTrigger(Context context) {
    }
}
