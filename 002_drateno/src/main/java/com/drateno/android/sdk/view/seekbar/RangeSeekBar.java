/*
 * Draws a track, then the part of the track from the thumb to the right end in the range color,
 * then a round thumb. All three are placed from the single leftValue. Touches go through
 * onTouchEvent to moveTo, which turns an x position into a value from 0 to 100, stores it, redraws
 * and tells the listener. onDraw maps the value back to an x position using the same track ends.
 */
package com.drateno.android.sdk.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar from 0 to 100 with one thumb, the left end of the selected range; the right
 * end stays at 100. The user age dialog reads the left value as the age. Touching the bar moves
 * the thumb to the touch point and dragging moves it along: the listener gets
 * onStartTrackingTouch on touch down, onRangeChanged(left, right, true) each time the thumb
 * moves, and onStopTrackingTouch when the touch ends.
 */
public class RangeSeekBar extends View {

    private static final float MIN_VALUE = 0f;
    private static final float MAX_VALUE = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius also insets both track ends, so the whole thumb circle stays inside the
     * view at 0 and at 100.
     */
    private final float thumbRadius;
    private final float trackHeight;

    /**
     * Starts at 0 and has no setter, so only touches move it. It is a float and is not rounded: a
     * drag can leave any value in range, such as 37.5.
     */
    private float leftValue = MIN_VALUE;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(12);
        trackHeight = dp(4);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(0xFF4A90E2);
        rangePaint.setStrokeWidth(trackHeight);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(0xFF4A90E2);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four thumb radii of width and one thumb diameter of height, plus padding.
        // resolveSize then applies the parent's limits.
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight()
                + Math.round(thumbRadius * 4), widthMeasureSpec);
        int height = resolveSize(Math.round(thumbRadius * 2) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = trackStart();
        float end = trackEnd();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A linear mapping. With a width of 200 px, no padding and a 24 px radius, the track runs
        // from 24 to 176, so value 50 is drawn at 24 + 152 × 0.5 = 100.
        float thumbX = start + (end - start) * (leftValue - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
        canvas.drawLine(start, cy, end, cy, trackPaint);
        // Drawn over the grey track, from the thumb to the right end, to mark the selected range.
        canvas.drawLine(thumbX, cy, end, cy, rangePaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the touch stream during a drag.
                    // This is released on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // Runs before the first moveTo, so onStartTrackingTouch always comes before
                    // the first onRangeChanged of a touch.
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel leaves the thumb where the last move put it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveTo(event.getX());
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Puts the thumb at x (held within the bar) and reports the new range when it changed.
     */
    private void moveTo(float x) {
        float start = trackStart();
        float end = trackEnd();
        // Before layout, the width is 0, so end is not past start and any touch maps to 0.
        // Clamping holds touches beyond the ends: on a track from 24 to 176, x = 200 gives 1.16,
        // which is held to 1, a value of 100.
        float fraction = end > start ? (x - start) / (end - start) : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        float value = MIN_VALUE + fraction * (MAX_VALUE - MIN_VALUE);
        // Uses exact float equality. A move that lands on the same value neither redraws nor calls
        // the listener.
        if (value != leftValue) {
            leftValue = value;
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, leftValue, MAX_VALUE, true);
            }
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
