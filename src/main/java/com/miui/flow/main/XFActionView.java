/*
 * Draws a ring indicator whose look follows a public state, using one endlessly repeating
 * ValueAnimator as both clock and step driver for a finer drawing phase kept in animateState.
 * setState maps the public state onto that phase: it starts the animator when leaving an off state
 * and ends it for disabled or GPS-deny. The update listener turns each animated value into arc
 * angles, rotation, ring centres and alpha for the current phase, then invalidates. The repeat
 * listener fires once per 2-second cycle and moves to the next phase, and some moves wait until
 * state reaches a given value. onDraw draws from these shared fields plus the view size, so
 * onSizeChanged must run first to set radius, arcDegree and the gradient shader.
 */
package com.miui.flow.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class XFActionView extends View {

    private static final String TAG = "XFActionView";

    /**
     * Public states passed to setState; they are only compared for equality, so their numeric
     * order carries no meaning.
     */
    public static final int STATE_DISABLED = 0;

    public static final int STATE_ENABLING = 1;

    public static final int STATE_ENABLED = 2;

    public static final int STATE_DISABLING = 3;

    public static final int STATE_HALT = 4;

    public static final int STATE_GPS_DENY = 5;

    /**
     * Drawing phases; the repeat listener steps ENABLING_1 to ENABLING_4 to ENABLED, then
     * DISABLING_1 to DISABLING_4 back to DISABLED, with each phase lasting at least one whole
     * cycle.
     */
    private static final int ANIMATE_STATE_DISABLED = 0;

    private static final int ANIMATE_STATE_ENABLING_1 = 1;

    private static final int ANIMATE_STATE_ENABLING_2 = 2;

    private static final int ANIMATE_STATE_ENABLING_3 = 3;

    private static final int ANIMATE_STATE_ENABLING_4 = 4;

    private static final int ANIMATE_STATE_ENABLED = 5;

    private static final int ANIMATE_STATE_DISABLING_1 = 6;

    private static final int ANIMATE_STATE_DISABLING_2 = 7;

    private static final int ANIMATE_STATE_DISABLING_3 = 8;

    private static final int ANIMATE_STATE_DISABLING_4 = 9;

    private static final int ANIMATE_STATE_HALT = 10;

    private static final int ANIMATE_STATE_GPS_DENY = 11;

    /**
     * Faint static ring paint; onDraw sets its colour before each use because HALT and GPS-deny
     * switch it to a red tint.
     */
    private Paint paint;

    /**
     * Paint for the fading arc; its colour comes from the sweep gradient set in onSizeChanged.
     */
    private Paint enabling1Paint;

    private float radius;

    /**
     * Arc geometry in degrees, written by the update listener and read by onDraw; drawArc measures
     * startAngle clockwise from 3 o'clock, and rotateDegree turns the canvas about the view
     * centre.
     */
    private float swipeAngle = 0;

    private float startAngle = 0;

    private float rotateDegree = 0f;

    /**
     * Solid blue paint for the fill-in arc and the three orbiting rings; its alpha is animated in
     * ENABLING_4 and DISABLING_1.
     */
    private Paint enabling4Paint;

    /**
     * Fixed anchors that the three rings orbit, set once when ENABLING_3 repeats into ENABLING_4.
     */
    private float ccx1;

    private float ccy1;

    private float ccx2;

    private float ccy2;

    private float ccx3;

    private float ccy3;

    /**
     * Current ring centres, recomputed on every frame of ENABLING_4, ENABLED and DISABLING_1.
     */
    private float cx1;

    private float cy1;

    private float cx2;

    private float cy2;

    private float cx3;

    private float cy3;

    /**
     * Start phase of each ring's orbit in radians; angle is the phase carried over from completed
     * cycles.
     */
    private double angle1;

    private double angle2;

    private double angle3;

    private double angle;

    /**
     * Inset of the ring from the view edge, and also the orbit radius and anchor spacing of the
     * three rings, in pixels.
     */
    private float OFFSET_VALUE = 10f;

    private int animateState = ANIMATE_STATE_DISABLED;

    private int state = STATE_DISABLED;

    /**
     * The single loop animator; startAnimation reuses it while it runs and replaces it once it has
     * stopped.
     */
    private ValueAnimator animator = null;

    public XFActionView(Context context) {
        super(context);
        initView();
    }

    public XFActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XFActionView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public XFActionView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Half the stroke width expressed as an arc angle at radius. A round-capped arc that starts at
     * arcDegree and sweeps 360 - 2 * arcDegree therefore closes exactly at 0 degrees, where the
     * sweep gradient jumps from clear to opaque.
     */
    private float arcDegree = 0f;

    /**
     * Builds the three paints with one shared stroke width so the static ring, gradient arc and
     * solid arc line up; every constructor calls it.
     */
    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        enabling1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 9dp converted to pixels, for example 27px at a display density of 3.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, getResources().getDisplayMetrics());
        paint.setColor(Color.parseColor("#1A0D84FF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);

        enabling1Paint.setStyle(Paint.Style.STROKE);
        enabling1Paint.setStrokeCap(Paint.Cap.ROUND);
        enabling1Paint.setStrokeWidth(width);

        enabling4Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        enabling4Paint.setColor(Color.parseColor("#FF0D84FF"));
        enabling4Paint.setStyle(Paint.Style.STROKE);
        enabling4Paint.setStrokeCap(Paint.Cap.ROUND);
        enabling4Paint.setStrokeWidth(width);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centred on the view, the gradient runs clockwise from transparent at 3 o'clock to opaque
        // blue just before it, which gives the arc a fading tail; it is built here because its
        // centre depends on the size.
        SweepGradient sweepGradient = new SweepGradient(w / 2f, h / 2f,
                Color.parseColor("#000D84FF"), Color.parseColor("#FF0D84FF"));
        enabling1Paint.setShader(sweepGradient);

        // Removing both insets and one full stroke keeps the stroke inside the view: for w = 200
        // and a 27px stroke, radius = (200 - 20 - 27) / 2 = 76.5 and arcDegree = 13.5 * 180 /
        // (76.5 * π) ≈ 10.1 degrees.
        radius = (w - OFFSET_VALUE * 2 - paint.getStrokeWidth()) / 2f;
        arcDegree = (float) (paint.getStrokeWidth() / 2f * 180 / (radius * Math.PI));
    }

    /**
     * Picks the drawing by phase group: gradient arc over the faint ring, gradient ring under a
     * solid arc, three orbiting rings, or a static ring tinted by state.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float strokeW = paint.getStrokeWidth();
        if (animateState == ANIMATE_STATE_ENABLING_1
                || animateState == ANIMATE_STATE_ENABLING_2
                || animateState == ANIMATE_STATE_DISABLING_3
                || animateState == ANIMATE_STATE_DISABLING_4) {
            paint.setColor(Color.parseColor("#1A0D84FF"));
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
            // Save and restore keep the rotation to this arc alone; rotating the canvas also
            // rotates the shader, so the transparent tail turns with the arc.
            canvas.save();
            canvas.rotate(rotateDegree, width / 2f, height / 2f);
            // The bounds inset the view by OFFSET_VALUE plus half a stroke, which matches the
            // circle of radius when the view is square.
            canvas.drawArc(strokeW / 2 + OFFSET_VALUE, strokeW / 2 + OFFSET_VALUE,
                    width * 1 - strokeW / 2 - OFFSET_VALUE, height * 1 - strokeW / 2 - OFFSET_VALUE, startAngle, swipeAngle,
                    false,
                    enabling1Paint);
            canvas.restore();
        } else if (animateState == ANIMATE_STATE_ENABLING_3
                || animateState == ANIMATE_STATE_DISABLING_2) {

            // The gradient ring stays unrotated as a backdrop while the solid arc from -arcDegree
            // covers it, growing in ENABLING_3 and retracting in DISABLING_2.
            canvas.drawArc(strokeW / 2 + OFFSET_VALUE, strokeW / 2 + OFFSET_VALUE,
                    width * 1 - strokeW / 2 - OFFSET_VALUE, height * 1 - strokeW / 2 - OFFSET_VALUE, arcDegree, 360 - 2 * arcDegree,
                    false,
                    enabling1Paint);
            canvas.drawArc(strokeW / 2 + OFFSET_VALUE, strokeW / 2 + OFFSET_VALUE,
                    width * 1 - strokeW / 2 - OFFSET_VALUE, height * 1 - strokeW / 2 - OFFSET_VALUE, startAngle, swipeAngle,
                    false,
                    enabling4Paint);

        } else if (animateState == ANIMATE_STATE_ENABLING_4
                || animateState == ANIMATE_STATE_DISABLING_1
                || animateState == ANIMATE_STATE_ENABLED) {

            // Three full-size rings, each offset from the centre by its own orbit, overlap into a
            // wobbling outline.
            canvas.drawCircle(cx1, cy1, radius, enabling4Paint);
            canvas.drawCircle(cx2, cy2, radius, enabling4Paint);
            canvas.drawCircle(cx3, cy3, radius, enabling4Paint);

        } else if (animateState == ANIMATE_STATE_DISABLED) {
            paint.setColor(Color.parseColor("#1A0D84FF"));
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        } else if (animateState == ANIMATE_STATE_HALT) {
            // HALT and GPS-deny share the same red tint; only DISABLED uses the faint blue.
            paint.setColor(Color.parseColor("#33F22424"));
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        } else if (animateState == ANIMATE_STATE_GPS_DENY) {
            paint.setColor(Color.parseColor("#33F22424"));
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        }

    }

    /**
     * Applies a new public state and ignores a repeated one. Off states change the drawing at
     * once, while moves between running states take effect at the loop's next repeat.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        // The animation only starts when leaving an off state (disabled, GPS-deny or halt) for
        // enabling or enabled. Other moves are picked up by the running loop, which reads state on
        // each repeat.
        if ((this.state == STATE_DISABLED || this.state == STATE_GPS_DENY || this.state == STATE_HALT)
                && (state == STATE_ENABLING || state == STATE_ENABLED)) {
            startAnimation();
        }
        if (state == STATE_HALT) {
            animateState = ANIMATE_STATE_HALT;
            invalidate();
        }
        // Disabled and GPS-deny stop the loop immediately rather than playing the disabling
        // phases. HALT leaves it running so a later repeat can resume.
        if ((state == STATE_DISABLED || state == STATE_GPS_DENY) && animator != null) {
            animator.end();
        }
        if (state == STATE_DISABLED) {
            animateState = ANIMATE_STATE_DISABLED;
            invalidate();
        }
        if (state == STATE_GPS_DENY) {
            animateState = ANIMATE_STATE_GPS_DENY;
            invalidate();
        }
        // Stored last, so every check above compares the new value against the previous one.
        this.state = state;
    }

    /**
     * Starts the endless 2-second loop at ENABLING_1 unless it is already running.
     */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animateState = ANIMATE_STATE_ENABLING_1;
        // Stored in the field so the running check above sees it
        animator = ValueAnimator.ofFloat(0, 360f);
        animator.setInterpolator(new LinearInterpolator());
        // The loop never finishes on its own; only the DISABLING_4 repeat or setState ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {

            // Clears the arc so geometry from an earlier run is not drawn before the first update.
            @Override public void onAnimationStart(Animator animation) {
                swipeAngle = 0;
                startAngle = 0;
                rotateDegree = 0f;
            }

            @Override public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd: ");
            }

            @Override public void onAnimationCancel(Animator animation) {}

            @Override public void onAnimationEnd(Animator animation, boolean isReverse) {}

            @Override public void onAnimationStart(Animator animation, boolean isReverse) {}

            // Fires between cycles, as value wraps from 360 back to 0, and advances animateState
            // by at most one step, so every phase begins at value 0.
            @Override public void onAnimationRepeat(Animator animation) {
                if (animateState == ANIMATE_STATE_ENABLING_1) {
                    animateState = ANIMATE_STATE_ENABLING_2;
                    swipeAngle = 360 - 2 * arcDegree;
                } else if (animateState == ANIMATE_STATE_ENABLING_2) {
                    // ENABLING_2 keeps spinning the gradient ring for as long as state stays
                    // ENABLING.
                    if (state == STATE_ENABLED) {
                        animateState = ANIMATE_STATE_ENABLING_3;
                    }
                } else if (animateState == ANIMATE_STATE_ENABLING_3) {
                    // The anchors sit OFFSET_VALUE from the centre at three points 120 degrees
                    // apart, with 0.87 and 0.5 acting as cos and sin of 30 degrees; for a 200px
                    // view they are (91.3, 95), (108.7, 95) and (100, 110).
                    ccx1 = getWidth() / 2 - OFFSET_VALUE * 0.87f;
                    ccy1 = getHeight() / 2 - OFFSET_VALUE * 0.5f;
                    // angle1 = atan(8.7 / 5) ≈ 1.05 rad, so at the first frame cx1 ≈ 91.3 + 10 *
                    // 0.87 = 100 and cy1 ≈ 95 + 10 * 0.5 = 100, which starts the first ring
                    // centred.
                    angle1 = Math.atan((getWidth() / 2 - ccx1) / (getHeight() / 2 - ccy1));
                    ccx2 = getWidth() / 2 + OFFSET_VALUE * 0.87f;
                    ccy2 = getHeight() / 2 - OFFSET_VALUE * 0.5f;
                    angle2 = Math.atan((ccx2 - getWidth() / 2) / (getHeight() / 2 - ccy1));
                    ccx3 = getWidth() / 2;
                    ccy3 = getHeight() / 2 + OFFSET_VALUE;
                    angle3 = 0;
                    angle = 0;
                    animateState = ANIMATE_STATE_ENABLING_4;
                } else if (animateState == ANIMATE_STATE_ENABLING_4) {
                    // Moves the first two anchors 1px apart for the ENABLED loop; leaving ENABLED
                    // moves them back.
                    ccx1 -= 1f;
                    ccx2 += 1f;
                    // Alpha 51 equals the value the ENABLING_4 fade ends on, so the ENABLED rings
                    // keep that tint.
                    enabling4Paint.setColor(Color.argb(255 / 5, 13, 132, 255));
                    animateState = ANIMATE_STATE_ENABLED;

                } else if (animateState == ANIMATE_STATE_ENABLED) {
                    angle += 6d;
                    // value/60 reaches 6 at the end of each cycle, so adding 6 on repeat keeps the
                    // circles' phase continuous; angle is in radians, so it wraps by a full turn.
                    if (angle >= 2 * Math.PI) {
                        angle -= 2 * Math.PI;
                    }
                    if (state == STATE_DISABLING || state == STATE_DISABLED) {
                        ccx1 += 1f;
                        ccx2 -= 1f;
                        animateState = ANIMATE_STATE_DISABLING_1;
                    }
                } else if (animateState == ANIMATE_STATE_DISABLING_1) {
                    animateState = ANIMATE_STATE_DISABLING_2;
                } else if (animateState == ANIMATE_STATE_DISABLING_2) {
                    animateState = ANIMATE_STATE_DISABLING_3;
                } else if (animateState == ANIMATE_STATE_DISABLING_3) {
                    // DISABLING_3 keeps spinning the gradient ring until state becomes DISABLED.
                    if (state == STATE_DISABLED) {
                        animateState = ANIMATE_STATE_DISABLING_4;
                    }
                } else if (animateState == ANIMATE_STATE_HALT) {
                    // A halt that ends while the loop still runs starts the enabling rings again.
                    if (state == STATE_ENABLING || state == STATE_ENABLED) {
                        animateState = ANIMATE_STATE_ENABLING_1;
                    }
                } else if (animateState == ANIMATE_STATE_DISABLING_4) {
                    // Ends the loop after one DISABLING_4 cycle and switches to the static ring.
                    animator.end();
                    animateState = ANIMATE_STATE_DISABLED;
                    invalidate();
                }
            }
        });
        // Runs on every frame, maps value 0..360 onto the current phase's geometry, then redraws.
        animator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            if (animateState == ANIMATE_STATE_ENABLING_1) {
                // ENABLING_1 grows the gradient arc linearly: at value 180 with arcDegree 10.1,
                // the sweep is 0.5 * 339.8 = 169.9 degrees.
                swipeAngle = value / 360f * (360 - 2 * arcDegree);
                startAngle = arcDegree;
                rotateDegree = 0f;
            } else if (animateState == ANIMATE_STATE_ENABLING_2) {
                swipeAngle = 360 - 2 * arcDegree;
                startAngle = arcDegree;
                // The full gradient ring turns once per cycle.
                rotateDegree = value;
            } else if (animateState == ANIMATE_STATE_ENABLING_3) {
                swipeAngle = value;
                startAngle = -arcDegree;
            } else if (animateState == ANIMATE_STATE_ENABLING_4) {

                // Fades the rings from alpha 255 down to 51 over the cycle; at fraction 0.5 alpha
                // is 255 * 0.6 = 153.
                int alpha = (int) (255 * 1 * (1 - animation.getAnimatedFraction() * 0.8f));
                enabling4Paint.setColor(Color.argb(alpha, 13, 132, 255));
                // Each centre moves on a circle of radius OFFSET_VALUE around its anchor, and all
                // three share the phase angle + value / 60 on top of their own start phase.
                cx1 = (float) (ccx1 + OFFSET_VALUE * Math.sin(angle1 + angle + value / 60));
                cy1 = (float) (ccy1 + OFFSET_VALUE * Math.cos(angle1 + angle + value / 60));
                cx2 = (float) (ccx2 + OFFSET_VALUE * Math.sin(angle2 + angle + value / 60));
                cy2 = (float) (ccy2 + OFFSET_VALUE * Math.cos(angle2 + angle + value / 60));
                cx3 = (float) (ccx3 + OFFSET_VALUE * Math.sin(angle3 + angle + value / 60));
                cy3 = (float) (ccy3 + OFFSET_VALUE * Math.cos(angle3 + angle + value / 60));

            } else if (animateState == ANIMATE_STATE_ENABLED) {
                cx1 = (float) (ccx1 + OFFSET_VALUE * Math.sin(angle1 + angle + value / 60));
                cy1 = (float) (ccy1 + OFFSET_VALUE * Math.cos(angle1 + angle + value / 60));
                cx2 = (float) (ccx2 + OFFSET_VALUE * Math.sin(angle2 + angle + value / 60));
                cy2 = (float) (ccy2 + OFFSET_VALUE * Math.cos(angle2 + angle + value / 60));
                cx3 = (float) (ccx3 + OFFSET_VALUE * Math.sin(angle3 + angle + value / 60));
                cy3 = (float) (ccy3 + OFFSET_VALUE * Math.cos(angle3 + angle + value / 60));
            } else if (animateState == ANIMATE_STATE_DISABLING_1) {

                // The reverse fade: alpha climbs from 51 at the start of the cycle to 255 at its
                // end.
                int alpha = (int) (255 * 1 * (1 - (1 - animation.getAnimatedFraction()) * 0.8f));
                enabling4Paint.setColor(Color.argb(alpha, 13, 132, 255));

                cx1 = (float) (ccx1 + OFFSET_VALUE * Math.sin(angle1 + angle + value / 60));
                cy1 = (float) (ccy1 + OFFSET_VALUE * Math.cos(angle1 + angle + value / 60));
                cx2 = (float) (ccx2 + OFFSET_VALUE * Math.sin(angle2 + angle + value / 60));
                cy2 = (float) (ccy2 + OFFSET_VALUE * Math.cos(angle2 + angle + value / 60));
                cx3 = (float) (ccx3 + OFFSET_VALUE * Math.sin(angle3 + angle + value / 60));
                cy3 = (float) (ccy3 + OFFSET_VALUE * Math.cos(angle3 + angle + value / 60));
            } else if (animateState == ANIMATE_STATE_DISABLING_2) {
                // The solid arc's start moves forward as its sweep shrinks, so its tail retracts
                // and reveals the gradient ring; at value 360 the sweep is 0.
                swipeAngle = 360 - value;
                startAngle = -arcDegree + value;
            } else if (animateState == ANIMATE_STATE_DISABLING_3) {
                swipeAngle = 360 - 2 * arcDegree;
                startAngle = arcDegree;
                rotateDegree = value;
            } else if (animateState == ANIMATE_STATE_DISABLING_4) {
                // Start and sweep change together, so the tail chases the head: at value 180 the
                // arc starts at 10.1 + 169.9 = 180 and sweeps 169.9, and at 360 it shrinks to
                // nothing at 349.9 degrees.
                swipeAngle = (360 - value) / 360f * (360 - 2 * arcDegree);
                startAngle = arcDegree + value / 360f * (360 - 2 * arcDegree);
                rotateDegree = 0f;
            }
            invalidate();

        });
        animator.start();
    }

}
