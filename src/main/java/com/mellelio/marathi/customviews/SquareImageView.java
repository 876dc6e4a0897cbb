/*
 * Makes an image view square when its width is fixed and its height is free or capped, letting the
 * base class measure every other combination. The measure-spec modes decide the case, and the side
 * is the exact width, shrunk to the height cap when there is one.
 */
package com.mellelio.marathi.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);
        // Example: width EXACTLY 300 and height AT_MOST 200 give 200 by 200, while an UNSPECIFIED
        // height gives 300 by 300.
        if (width == MeasureSpec.EXACTLY && height != MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (height == MeasureSpec.AT_MOST) {
                int size2 = MeasureSpec.getSize(heightMeasureSpec);
                size = Math.min(size, size2);
            }

            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
