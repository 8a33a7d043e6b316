// Stand-in for the vendor UI SDK's Folme animation engine miuix.animation.Folme (not published on
// any registry). Its animations are visual only; here they do not run, but every call returns a
// working style object so that the callers' chains go through.
package miuix.animation;

import android.view.View;

public class Folme {
    /** The animation styles of the views (touch feedback and states). */
    public static IFolme useAt(View... views) {
        return new IFolme() {
            @Override
            public ITouchStyle touch() {
                return new TouchStyle();
            }
        };
    }

    /** The state style of plain objects whose properties (e.g. "scale") are animated. */
    public static IStateStyle useValue(Object... targets) {
        return new IStateStyle() {
            @Override
            public IStateStyle to(Object... propertyAndValues) {
                return this;
            }
        };
    }

    /** Ends and forgets the animations of the targets. */
    public static void clean(Object... targets) {
    }

    private static class TouchStyle implements ITouchStyle {
        @Override
        public ITouchStyle setScale(float scale, TouchType... types) {
            return this;
        }

        @Override
        public ITouchStyle setAlpha(float alpha, TouchType... types) {
            return this;
        }

        @Override
        public ITouchStyle setTint(float a, float r, float g, float b) {
            return this;
        }

        @Override
        public ITouchStyle setBackgroundColor(float a, float r, float g, float b) {
            return this;
        }

        @Override
        public void handleTouchOf(View view) {
        }

        @Override
        public void handleTouchOf(View view, boolean clickListenerSet) {
        }

        @Override
        public void onMotionEvent(android.view.MotionEvent event) {
        }
    }
}
