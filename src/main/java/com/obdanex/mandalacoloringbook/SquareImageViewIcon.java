package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.widget.ImageView;

/**
 * Colour strip icon: measured square, its width following the height of the strip.
 */
public class SquareImageViewIcon extends ImageView {

    public SquareImageViewIcon(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        setMeasuredDimension(height, height);
    }
}
