package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus, the mean point of the fingers down, and reports its move on each move event.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private final PointF lastFocus = new PointF();
    private int lastPointerCount;
    private boolean inProgress;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger going up no longer counts towards the focus.
        int lifted = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        inProgress = count > 0 && action != MotionEvent.ACTION_CANCEL;

        // A change in the number of fingers moves the focus without a move of the hand.
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            focusDelta.set(sumX / count - lastFocus.x, sumY / count - lastFocus.y);
        } else {
            focusDelta.set(0, 0);
        }
        if (count > 0) {
            lastFocus.set(sumX / count, sumY / count);
        }
        lastPointerCount = count;

        if (action == MotionEvent.ACTION_MOVE) {
            listener.onMove(this);
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
