package com.app.pentair.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Round set-point dial. A 270 degree ring opens at the bottom; progress 0 sits at its lower-left
 * end and max at its lower-right end, growing clockwise. The ring is drawn in the circle colour
 * and the arc from 0 to the progress, with its thumb, in the progress colour.
 *
 * setProgress always applies. updateProgress is for values from the controller and is ignored
 * while getAllowUpdateProgress() is false: from the moment a finger touches the dial until 2 s
 * after resetAllowChange (which lifting the finger also calls).
 */
public class RoundBar extends View {

    /**
     * Same callbacks as a SeekBar listener. fromUser is true only for changes made by touch.
     */
    public interface OnRoundBarChangeListener {
        void onProgressChanged(RoundBar roundBar, int progress, boolean fromUser);

        void onStartTrackingTouch(RoundBar roundBar);

        void onStopTrackingTouch(RoundBar roundBar);
    }

    // Canvas angles: 0 is three o'clock and angles grow clockwise
    private static final float START_ANGLE = 135.0f;
    private static final float SWEEP_ANGLE = 270.0f;
    private static final long ALLOW_UPDATE_DELAY_MS = 2000;

    private int max = 100;
    private int progress = 0;
    /**
     * Read by the pages from worker threads.
     */
    private volatile boolean allowUpdateProgress = true;
    private boolean isTouchEnabled = true;
    private boolean isTracking = false;
    private OnRoundBarChangeListener listener;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float thumbRadius;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable allowUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            allowUpdateProgress = true;
        }
    };

    public RoundBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(8 * density);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnRoundBarChangeListener(OnRoundBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Colour of the ring behind the progress arc.
     */
    public void setCircleColor(int argb) {
        circlePaint.setColor(argb);
        invalidate();
    }

    /**
     * Colour of the progress arc and its thumb.
     */
    public void setCircleProgressColor(int argb) {
        progressPaint.setColor(argb);
        thumbPaint.setColor(argb);
        invalidate();
    }

    /**
     * A negative max counts as 0. A progress above the new max is lowered to it.
     */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            setProgressInternal(this.max, false);
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Always applies, clamped to 0..max. The listener hears of a change with fromUser false.
     */
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Like setProgress, but ignored while updates are blocked (see getAllowUpdateProgress).
     */
    public void updateProgress(int progress) {
        if (allowUpdateProgress) {
            setProgressInternal(progress, false);
        }
    }

    /**
     * False while a finger is on the dial and until 2 s after resetAllowChange.
     */
    public boolean getAllowUpdateProgress() {
        return allowUpdateProgress;
    }

    /**
     * Sets the flag at once and drops any pending re-enable from resetAllowChange.
     */
    public void setAllowUpdateProgress(boolean allow) {
        handler.removeCallbacks(allowUpdateRunnable);
        allowUpdateProgress = allow;
    }

    /**
     * Blocks updates now and allows them again 2 s after the latest call, which gives the
     * controller time to report the set point just sent.
     */
    public void resetAllowChange() {
        handler.removeCallbacks(allowUpdateRunnable);
        allowUpdateProgress = false;
        handler.postDelayed(allowUpdateRunnable, ALLOW_UPDATE_DELAY_MS);
    }

    /**
     * With false the dial ignores touches; a gesture in progress ends without a stop callback.
     */
    public void setIsTouchEnabled(boolean enabled) {
        isTouchEnabled = enabled;
        if (!enabled) {
            isTracking = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateArcRect();

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, circlePaint);

        float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);

        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        float radius = arcRect.width() / 2;
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(thumbAngle)),
                arcRect.centerY() + (float) (radius * Math.sin(thumbAngle)), thumbRadius, thumbPaint);
    }

    /**
     * A gesture starts only on the ring (within two thumb radii of it). While it lasts, progress
     * follows the finger and controller updates are blocked; lifting the finger calls
     * resetAllowChange.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnRing(event.getX(), event.getY())) {
                    return false;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling or paging parent from taking the gesture
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                isTracking = true;
                setAllowUpdateProgress(false);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isTracking) {
                    trackTouch(event.getX(), event.getY());
                }
                return isTracking;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTracking) {
                    isTracking = false;
                    resetAllowChange();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    private void setProgressInternal(int newProgress, boolean fromUser) {
        newProgress = Math.max(0, Math.min(max, newProgress));
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    /**
     * Maps the finger's angle to progress. In the gap at the bottom the progress goes to the end
     * it is nearer to, so dragging past an end does not jump to the other.
     */
    private void trackTouch(float x, float y) {
        updateArcRect();
        double angle = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;

        int newProgress;
        if (fromStart > SWEEP_ANGLE) {
            newProgress = progress > max / 2 ? max : 0;
        } else {
            newProgress = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        }
        setProgressInternal(newProgress, true);
    }

    private boolean isOnRing(float x, float y) {
        updateArcRect();
        float radius = arcRect.width() / 2;
        double distance = Math.hypot(x - arcRect.centerX(), y - arcRect.centerY());
        return Math.abs(distance - radius) <= 2 * thumbRadius;
    }

    /**
     * The ring is centred in the padded area and inset by the thumb radius, so the thumb stays
     * inside the view.
     */
    private void updateArcRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(0, Math.min(width, height) / 2.0f - thumbRadius);
        float centerX = getPaddingLeft() + width / 2.0f;
        float centerY = getPaddingTop() + height / 2.0f;
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
}
