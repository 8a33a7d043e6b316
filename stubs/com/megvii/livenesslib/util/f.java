// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. f: plays the spoken prompt of each action. The SDK's prompt sounds are not on this host, so there is
// no sound for an action (resource 0) and nothing plays.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector.DetectionType;

public class f {
    private final Context context;
    private MediaPlayer player;

    public f(Context context) {
        this.context = context;
    }

    /** The raw sound resource for the action's prompt; 0 when there is none. */
    public int b(DetectionType type) {
        return 0;
    }

    /** Plays a raw sound resource; 0 plays nothing. */
    public void a(int resId) {
        c();
        if (resId != 0) {
            player = MediaPlayer.create(context, resId);
            if (player != null) {
                player.start();
            }
        }
    }

    /** Plays the prompt of the action. */
    public void a(DetectionType type) {
        a(b(type));
    }

    /** Stops what is playing. */
    public void b() {
        if (player != null) {
            player.stop();
        }
    }

    /** Stops and drops what is playing. */
    public void c() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Releases the player. */
    public void a() {
        c();
    }
}
