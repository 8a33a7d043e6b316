// Stand-in for the vendor ROM framework's miui.transition.TransitionUtils (never published): the ROM's
// shared-element launch transition. This host's system has no such transition, so it is not
// supported; the view capture and the options fall back to a plain scale-up launch.
package miui.transition;

import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

public class TransitionUtils {
    public static boolean isTransitionSupported() {
        return false;
    }

    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static ActivityOptions makeTransitionOptions(View view, Bitmap bitmap, int left, int top, int radius,
            int backgroundColor, float scale, Handler handler, Object startedListener, Object finishedListener,
            Object exitListener, Object reenterListener) {
        return ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
    }
}
