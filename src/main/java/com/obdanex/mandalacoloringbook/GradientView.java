package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour slider of the colour picker. Linked to a brightness view it shows the hues, and a hue
 * picked on it is handed to that view; otherwise it shows the shades of its colour from dark
 * through the colour itself to light.
 */
public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final Paint gradientPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private GradientView brightnessView;
    private OnColorChangedListener listener;
    private int baseColor = Color.RED;
    // Where the marker stands, from 0 (left) to 1 (right).
    private float position = 0.5f;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.WHITE);
    }

    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Places the marker on the colour without reporting it: on the hue slider at its hue, on the
     * shade slider the colour becomes its own, at the middle.
     */
    public void setColor(int color) {
        if (brightnessView != null) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            position = hsv[0] / 360f;
        } else {
            baseColor = color;
            position = 0.5f;
        }
        invalidate();
    }

    /**
     * The colour under the marker.
     */
    private int getColor() {
        if (brightnessView != null) {
            return Color.HSVToColor(new float[]{position * 360f, 1f, 1f});
        }
        if (position < 0.5f) {
            return blend(Color.BLACK, baseColor, position * 2);
        }
        return blend(baseColor, Color.WHITE, position * 2 - 1);
    }

    private static int blend(int from, int to, float amount) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (getWidth() == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return true;
        }
        position = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        invalidate();
        if (brightnessView != null) {
            brightnessView.baseColor = getColor();
            brightnessView.invalidate();
            brightnessView.reportColor();
        } else {
            reportColor();
        }
        return true;
    }

    private void reportColor() {
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = brightnessView != null ? HUES : new int[]{Color.BLACK, baseColor, Color.WHITE};
        gradientPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        float x = position * getWidth();
        canvas.drawRect(x - 4, 2, x + 4, getHeight() - 2, markerPaint);
    }
}
