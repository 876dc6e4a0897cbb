/*
 * Draws a dial as a grey disc, an accent-coloured arc whose length grows with progress, and a
 * centred label, and turns touch positions into progress. A touch turns its angle around the
 * centre into a step of the range and clamps it through setProgress. Only when the step changed
 * does it pass the step to onProgressChanged, which subclasses may override and which otherwise
 * calls the listener. Progress starts at the minimum.
 */
package com.mellelio.marathi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelio.marathi.R;

/**
 * A round dial of 0 to 20 steps (or the given range) over a 270 degree arc that starts at the
 * lower left. Turning it by touch calls the listener; setProgress() only shows a value.
 */
public class EqView extends View {

    private final int min, max;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String label = "";
    private onProgressChangedListener listener;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public EqView(Context context) {
        this(context, null);
    }

    public EqView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 20);
    }

    /**
     * Protected so a subclass can give its own range. max must exceed min, because drawing divides
     * by their difference.
     */
    protected EqView(Context context, AttributeSet attrs, int min, int max) {
        super(context, attrs);
        this.min = min;
        this.max = max;
        progress = min;
        circlePaint.setColor(Color.DKGRAY);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes follow the shorter side, so the dial stays round and centred in a view that is not
        // square; e.g. a 300 by 450 view gives a stroke of 20, an arc radius of 130 and a disc
        // radius of 110.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 10);
        canvas.drawCircle(cx, cy, radius - stroke, circlePaint);
        // Angles run clockwise from the right, so 135 is the lower left; e.g. progress 10 in a
        // range of 0 to 20 sweeps 135 of the 270 degrees.
        canvas.drawArc(oval, 135, 270f * (progress - min) / (max - min), false, arcPaint);
        canvas.drawText(label, cx, cy + textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the gesture from the pager around the dial.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Degrees clockwise from the start; a touch in the gap at the bottom goes to the nearer end.
        double sweep = (Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f)) + 225) % 360;
        // e.g. a touch straight below the centre has an angle of 90 and a sweep of 315, which is
        // not above 315, so it snaps to the end at 270.
        if (sweep > 270) {
            sweep = sweep > 315 ? 0 : 270;
        }
        // e.g. a sweep of 135 over 0 to 20 gives 10; over the Croller range 1 to 120 it gives 1 +
        // round(59.5) = 61.
        int p = min + (int) Math.round(sweep / 270 * (max - min));
        // Repeated events at the same step notify nothing, so a finger held still does not call
        // the listener again.
        if (p != progress) {
            setProgress(p);
            onProgressChanged(progress);
        }
        return true;
    }

    /** A turn by touch. */
    protected void onProgressChanged(int progress) {
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }
}
