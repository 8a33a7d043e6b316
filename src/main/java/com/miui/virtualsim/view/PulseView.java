/*
 * Draws a centre image clipped to a circle, with expanding, fading circles pulsing out from its
 * edge. `start` runs a self-reposting `Runnable` that creates a new radius animator each cycle.
 * `onDraw` draws one circle per running animator, with alpha falling as the radius grows, and
 * drops animators that reach the maximum radius. It keeps redrawing every 10 ms while any remain.
 * Radii come from the centre bitmap size and the view size set in `onSizeChanged`. `stop` ends the
 * cycle and clears every wave.
 */
package com.miui.virtualsim.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.miui.virtualsim.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PulseView extends View {
    private Bitmap mCenterBitmap;
    private Rect mCenterBitmapArea = new Rect();
    private Paint mCenterBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mCenterCircleBitmap;
    /**
     * The paint takes this colour only at construction and in `stop()`, so `setColor` shows up
     * after the next `stop`.
     */
    private int mWaveColor = 2842502;
    private List<ValueAnimator> mAnimatorList = new ArrayList<>();
    private int mWaveDuration = 5000;
    private boolean mIsRuning = false;
    /**
     * Moves to 2 after the first wave and is never reset, so only the first `start` ever gets two
     * waves back to back.
     */
    private int fistTime = 1;
    private Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMiniRadius;
    /**
     * Delay in ms between waves after the first two.
     */
    private long mSpeed = 1000;
    /**
     * Set in `onSizeChanged`; it is 0 before the first layout.
     */
    private float mMaxRadius;
    private Interpolator mInterpolator = new AccelerateInterpolator();
    private Runnable mWaveRunable = new Runnable() {
        @Override
        public void run() {
            // After `stop`, a post that is already queued still runs once but does nothing, which
            // ends the loop.
            if (PulseView.this.mIsRuning) {
                PulseView.this.newWaveAnimator();
                PulseView.this.invalidate();
                // The second wave follows the first immediately, later ones every mSpeed ms
                if (PulseView.this.fistTime == 1) {
                    PulseView.this.fistTime++;
                    PulseView.this.postDelayed(PulseView.this.mWaveRunable, 0);
                    return;
                }
                PulseView.this.postDelayed(PulseView.this.mWaveRunable, PulseView.this.mSpeed);
            }
        }
    };

    public PulseView(Context context) {
        this(context, null);
    }

    public PulseView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PulseView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.PulseView, 0, 0);
        this.mWaveColor = typedArray.getColor(R.styleable.PulseView_pulseWaveColor, this.mWaveColor);
        this.mWaveDuration = typedArray.getInteger(R.styleable.PulseView_pulseWaveDuration, this.mWaveDuration);
        typedArray.recycle();
        this.mWavePaint.setStrokeWidth(1.0f);
        this.mWavePaint.setColor(this.mWaveColor);
        this.mWavePaint.setDither(true);
        this.mWavePaint.setStyle(Paint.Style.FILL);
        this.mCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pulse_bg);
        // Waves start at half the smaller bitmap side, i.e. the edge of the circular centre image.
        this.mMiniRadius = Math.min(this.mCenterBitmap.getWidth(), this.mCenterBitmap.getHeight()) / 2.0f;
    }

    public void start() {
        if (!this.mIsRuning) {
            this.mIsRuning = true;
            // The first wave is created synchronously on the calling thread.
            this.mWaveRunable.run();
        }
    }

    public boolean isStart() {
        return this.mIsRuning;
    }

    public void stop() {
        this.mIsRuning = false;
        // Emptying the list stops `onDraw` from rescheduling redraws.
        this.mAnimatorList.clear();
        this.mWavePaint.reset();
        // reset() also drops the wave colour, which the next start() draws with.
        this.mWavePaint.setColor(this.mWaveColor);
        this.mCenterBitmapPaint.reset();
    }

    /**
     * Only stores the colour; see the note on the `mWaveColor` field.
     */
    public void setColor(int color) {
        this.mWaveColor = color;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.mWaveDuration = duration;
    }

    public void setSpeed(long speed) {
        this.mSpeed = speed;
    }

    public float getMiniRadius() {
        return this.mMiniRadius;
    }

    private ValueAnimator newWaveAnimator() {
        ValueAnimator valueAnimator = new ValueAnimator();
        // Animates the radius from the image edge to the view edge; before layout, the end value
        // is 0.
        valueAnimator.setFloatValues(this.mMiniRadius, this.mMaxRadius);
        valueAnimator.setDuration(this.mWaveDuration);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(this.mInterpolator);
        valueAnimator.addUpdateListener(animation -> {
        });
        this.mAnimatorList.add(valueAnimator);
        valueAnimator.start();
        return valueAnimator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The maximum radius is half the smaller side, e.g. a 300 × 200 view gives 100.
        this.mMaxRadius = Math.min(w, h) / 2.0f;
        // Centres the bitmap rect in the view, e.g. a 300-wide view and a 100-wide bitmap give
        // left 100 and right 200.
        this.mCenterBitmapArea.set((w - this.mCenterBitmap.getWidth()) / 2, (h - this.mCenterBitmap.getHeight()) / 2, (w + this.mCenterBitmap.getWidth()) / 2, (h + this.mCenterBitmap.getHeight()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<ValueAnimator> it = this.mAnimatorList.iterator();
        while (it.hasNext()) {
            ValueAnimator animator = it.next();
            // A wave counts as finished only when its value equals `mMaxRadius` exactly; it is
            // then cancelled and removed through the iterator.
            if (!animator.getAnimatedValue().equals(Float.valueOf(this.mMaxRadius))) {
                this.mWavePaint.setAlpha(getAlpha(((Float) animator.getAnimatedValue()).floatValue()));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, ((Float) animator.getAnimatedValue()).floatValue(), this.mWavePaint);
            } else {
                animator.cancel();
                it.remove();
            }
        }
        drawCenterBitmap(canvas);
        if (this.mAnimatorList.size() > 0) {
            // Keeps about a 10 ms redraw loop while any wave is alive.
            postInvalidateDelayed(10);
        }
    }

    private void drawCenterBitmap(Canvas canvas) {
        // The circular image is built once, on first draw, and cached.
        if (this.mCenterCircleBitmap == null) {
            Bitmap bitmap = this.mCenterBitmap;
            // The output is square, using the bitmap's width as its side.
            this.mCenterCircleBitmap = createCircleImage(bitmap, bitmap.getWidth());
        }
        canvas.drawBitmap(this.mCenterCircleBitmap, null, this.mCenterBitmapArea, this.mCenterBitmapPaint);
    }

    private Bitmap createCircleImage(Bitmap bitmap, int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        float radius = size / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        // `SRC_IN` keeps bitmap pixels only where the circle was drawn, clipping the image to a
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return circleBitmap;
    }

    private int getAlpha(float radius) {
        float maxRadius = this.mMaxRadius;
        if (maxRadius > 0.0f) {
            // Alpha falls linearly from 255 at the minimum radius to 0 at the maximum, e.g. min
            // 50, max 100 and radius 75 give 127.
            return (int) ((1.0f - ((radius - this.mMiniRadius) / (maxRadius - this.mMiniRadius))) * 255.0f);
        }
        // Before the view size is known, waves are drawn almost transparent.
        return 1;
    }
}
