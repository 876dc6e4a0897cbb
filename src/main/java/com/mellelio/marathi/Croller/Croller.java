package com.mellelio.marathi.Croller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mellelio.marathi.customviews.EqView;

/**
 * The sleep timer's dial, 1 to 120 minutes. Turning it by touch calls the listener, with the start
 * and end of the touch; setProgress() only shows a value.
 */
public class Croller extends EqView {

    private OnCrollerChangeListener listener;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs, 1, 120);
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        super.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onProgressChanged(int progress) {
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }
}
