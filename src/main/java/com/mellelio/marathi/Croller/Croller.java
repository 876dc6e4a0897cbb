package com.mellelio.marathi.Croller;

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
 * A round dial of 1 to 120 (minutes) over a 270 degree arc that starts at the lower left. Turning
 * it by touch calls the listener; setProgress() only shows a value.
 */
public class Croller extends View {

    private static final int MIN = 1, MAX = 120;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = MIN;
    private String label = "";
    private OnCrollerChangeListener listener;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.DKGRAY);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(MIN, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 10);
        canvas.drawCircle(cx, cy, radius - stroke, circlePaint);
        canvas.drawArc(oval, 135, 270f * (progress - MIN) / (MAX - MIN), false, arcPaint);
        canvas.drawText(label, cx, cy + textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        // Degrees clockwise from the start; a touch in the gap at the bottom goes to the nearer end.
        double sweep = (Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f)) + 225) % 360;
        if (sweep > 270) {
            sweep = sweep > 315 ? 0 : 270;
        }
        int p = MIN + (int) Math.round(sweep / 270 * (MAX - MIN));
        if (p != progress) {
            setProgress(p);
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }
}
