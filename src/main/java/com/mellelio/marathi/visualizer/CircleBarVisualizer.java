/*
 * setPlayer attaches a Visualizer to an audio session. Each waveform capture is stored in bytes
 * and invalidates the view, so onDraw redraws from the latest capture. onDraw always draws a
 * circle; once a capture exists it adds 60 radial bars sampled evenly across it, each reaching
 * outward by up to one more radius. release frees the Visualizer.
 */
package com.mellelio.marathi.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the player's waveform as bars standing out of a circle, from the last capture of a
 * Visualizer on the player's audio session.
 */
public class CircleBarVisualizer extends View {

    private static final int BARS = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] bytes;

    public CircleBarVisualizer(Context context) {
        super(context);
    }

    public CircleBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setPlayer(int audioSessionId) {
        try {
            visualizer = new Visualizer(audioSessionId);
            int[] range = Visualizer.getCaptureSizeRange();
            visualizer.setCaptureSize(range != null ? range[1] : 256);
            // Listens at half the maximum capture rate with waveform capture on and FFT off, so
            // only onWaveFormDataCapture gets data.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    bytes = waveform;
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            // No visualizer (no permission, or no such session): the view stays a plain circle.
            e.printStackTrace();
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A quarter of the smaller side: a 400 by 300 view gives cx 200, cy 150 and radius 75, so
        // a full bar's tip at twice the radius touches the edge.
        float radius = Math.min(cx, cy) / 2;
        // Half of each bar's share of the circumference: radius 75 gives 2π·75/60/2 ≈ 3.9 px.
        paint.setStrokeWidth(2 * (float) Math.PI * radius / BARS / 2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (bytes == null) {
            return;
        }
        for (int i = 0; i < BARS; i++) {
            // 8-bit unsigned samples, silence at 128.
            float amplitude = Math.abs((bytes[i * bytes.length / BARS] & 0xFF) - 128) / 128f;
            double angle = 2 * Math.PI * i / BARS;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            float end = radius + amplitude * radius;
            canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + end * cos, cy + end * sin, paint);
        }
    }
}
