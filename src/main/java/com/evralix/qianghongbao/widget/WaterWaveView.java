/*
 * Animates three growing, fading circles around a solid centre circle by redrawing itself every 40
 * ms. Each frame computes every wave's position from the uptime elapsed since construction, not
 * from stored per-wave state, so the setters only change colour or centre radius and the next
 * frame uses them. onDraw keeps the loop going itself and stops posting frames once the view is
 * hidden or detached.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripples spreading out from a filled circle in the middle of the view (drawn behind the caller's
 * head on the call screen). setWaveColor sets the colour, setFillWaveSourceShapeRadius the radius
 * (dp) of the middle circle; waves grow from it to the view's edge and fade out.
 */
public class WaterWaveView extends View {
    private static final int WAVE_COUNT = 3;
    /**
     * Time in ms for one wave to travel from the centre circle to the edge; waves start
     * WAVE_DURATION / WAVE_COUNT = 800 ms apart.
     */
    private static final long WAVE_DURATION = 2400;
    private static final long FRAME_DELAY = 40;

    private Paint mWavePaint;
    private int mWaveColor = Color.RED;
    private float mSourceRadius;
    private long mStartTime;

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setStyle(Paint.Style.FILL);
        // The centre radius is 40dp until setFillWaveSourceShapeRadius replaces it.
        mSourceRadius = 40 * getResources().getDisplayMetrics().density;
        mStartTime = SystemClock.uptimeMillis();
    }

    public void setWaveColor(int color) {
        mWaveColor = color;
        invalidate();
    }

    public void setFillWaveSourceShapeRadius(float radiusDp) {
        mSourceRadius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Waves stop at the shorter half-side: in a 300x200 view they reach radius 100.
        float maxRadius = Math.min(cx, cy);
        float source = Math.min(mSourceRadius, maxRadius);
        long elapsed = SystemClock.uptimeMillis() - mStartTime;

        for (int i = 0; i < WAVE_COUNT; i++) {
            // Wave i is shifted by i * 800 ms and wrapped by the modulo; at elapsed 1000 the
            // fractions are 1000/2400, 1800/2400 and 200/2400 (2600 mod 2400).
            float fraction = ((elapsed + i * WAVE_DURATION / WAVE_COUNT) % WAVE_DURATION) / (float) WAVE_DURATION;
            float radius = source + (maxRadius - source) * fraction;
            mWavePaint.setColor(mWaveColor);
            // Alpha starts at half the colour's own alpha and falls to zero as the wave reaches
            // the edge.
            mWavePaint.setAlpha((int) (Color.alpha(mWaveColor) * 0.5f * (1f - fraction)));
            canvas.drawCircle(cx, cy, radius, mWavePaint);
        }

        // Setting the colour again restores its full alpha after the last wave's faded value.
        mWavePaint.setColor(mWaveColor);
        canvas.drawCircle(cx, cy, source, mWavePaint);

        // Schedules the next frame only while visible and attached, which is what ends the loop.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
