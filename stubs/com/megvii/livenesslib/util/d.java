// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. d: the action steps of a liveness session (which actions, in what order) and the prompt views that
// show them, added to the given root view.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector.DetectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class d {
    private static final int STEP_COUNT = 3;
    private static final List<DetectionType> ACTIONS =
            Arrays.asList(DetectionType.BLINK, DetectionType.MOUTH, DetectionType.POS_YAW, DetectionType.POS_PITCH);

    private final Context context;
    private final View root;

    /** The prompt views, one shown at a time. */
    public View[] a;
    /** The face quality last seen; -1 before any. */
    public int b = -1;
    /** The actions of the current session, in order. */
    public List<DetectionType> c = new ArrayList<>();
    private int current;

    public d(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    /** Makes the prompt views, hidden, on top of the root view. */
    public void a() {
        if (a != null) {
            return;
        }
        a = new View[2];
        for (int i = 0; i < a.length; i++) {
            TextView prompt = new TextView(context);
            prompt.setTextColor(Color.WHITE);
            prompt.setTextSize(20);
            prompt.setGravity(Gravity.CENTER);
            prompt.setVisibility(View.INVISIBLE);
            if (root instanceof ViewGroup) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((ViewGroup) root).addView(prompt, params);
            }
            a[i] = prompt;
        }
    }

    /** Hides the prompts. */
    public void b() {
        if (a != null) {
            for (View view : a) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Picks the actions of a new session, in random order. */
    public void c() {
        List<DetectionType> actions = new ArrayList<>(ACTIONS);
        Collections.shuffle(actions);
        c = new ArrayList<>(actions.subList(0, STEP_COUNT));
        current = 0;
    }

    /** Removes the prompts. */
    public void d() {
        if (a != null && root instanceof ViewGroup) {
            for (View view : a) {
                ((ViewGroup) root).removeView(view);
            }
        }
        a = null;
    }

    /** Shows the prompt for the given action, switching to the other prompt view. */
    public void a(DetectionType type) {
        if (a == null) {
            a();
        }
        a[current].setVisibility(View.INVISIBLE);
        current = (current + 1) % a.length;
        ((TextView) a[current]).setText(j.a(type));
        a[current].setVisibility(View.VISIBLE);
    }

    /** Records the face quality of the latest frame. */
    public void a(float quality) {
        b = (int) (quality * 100);
    }
}
