/*
 * A scroll view that moves its first child by hand with layout() when a drag goes past either end,
 * then snaps it back on release and plays a slide animation from the dragged spot. onFinishInflate
 * picks the child, onLayout saves its resting bounds, and dispatchTouchEvent measures the drag
 * from the touch-down position.
 */
package com.valvatec.fos.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView whose content follows a drag past its top or bottom by half the distance and
 * springs back when released.
 */
public class ReboundScrollView extends ScrollView {

    private View contentView;
    private final Rect originalRect = new Rect();
    private float startY;
    private boolean isMoved;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // The resting bounds are refreshed after each layout pass, and both dragging and
            // releasing position the child relative to them.
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) (ev.getY() - startY);
                boolean atTop = getScrollY() == 0 && deltaY > 0;
                // For example, a child 2000 px tall in an 800 px view is at the bottom once
                // scrollY reaches 1200, and only an upward drag counts there.
                boolean atBottom = getScrollY() >= contentView.getHeight() - getHeight() && deltaY < 0;
                if (atTop || atBottom) {
                    // Halving damps the pull, so a 120 px drag moves the child 60 px. Returning
                    // true keeps the ScrollView from also scrolling on this move.
                    int offset = deltaY / 2;
                    contentView.layout(originalRect.left, originalRect.top + offset,
                            originalRect.right, originalRect.bottom + offset);
                    isMoved = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    // The start offset is read before the layout below resets the child, so the
                    // animation slides it from the dragged spot back to rest over 300 ms.
                    TranslateAnimation animation = new TranslateAnimation(0, 0,
                            contentView.getTop() - originalRect.top, 0);
                    animation.setDuration(300);
                    contentView.startAnimation(animation);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    isMoved = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
