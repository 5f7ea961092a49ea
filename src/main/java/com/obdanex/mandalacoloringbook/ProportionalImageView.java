/*
 * Measures an image view so that it takes the width it is given and a height matching its
 * drawable's proportions. With no drawable set, the usual ImageView measurement is used.
 */
package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {
 
    public ProportionalImageView(Context context) {
        super(context);
    }
 
    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public ProportionalImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        final Drawable d = getDrawable();
 
        if (d != null) {
            // keep the drawable's aspect ratio at the given width
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is scaled by the drawable's ratio, e.g. a 200×300 drawable at width 600 gives
            // 300 × 600 / 200 = 900.
            final int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
 
}
