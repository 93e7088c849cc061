/*
 * Draws a gray thumb on the right edge whose height follows the scroll offset, and takes over
 * touches that begin near that edge. While dragging is set, each move maps the finger's height to
 * an item position and jumps there. The thumb and the grab area are active only when the content
 * is taller than the view.
 */
package com.valvatec.fos.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a fast-scroll thumb on its right edge: the thumb shows where the list is, and
 * dragging along the edge jumps to the matching item.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private final Paint thumbPaint = new Paint();
    private final int thumbWidth;
    private final int thumbHeight;
    private boolean dragging;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = (int) (8 * density);
        thumbHeight = (int) (48 * density);
        thumbPaint.setColor(Color.GRAY);
    }

    private boolean canScroll() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (canScroll()) {
            // canScroll keeps the divisor positive. For example, with range 2000, extent 500 and
            // offset 750, the fraction is 0.5, so the thumb sits halfway down the height left over
            // after the thumb.
            float fraction = computeVerticalScrollOffset()
                    / (float) (computeVerticalScrollRange() - computeVerticalScrollExtent());
            float top = fraction * (getHeight() - thumbHeight);
            canvas.drawRect(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight, thumbPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The grab area is three thumb widths wide, which is wider than the drawn thumb.
        if (e.getAction() == MotionEvent.ACTION_DOWN && canScroll() && e.getX() >= getWidth() - 3 * thumbWidth) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        } else if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            // The clamp maps a finger above or below the view to the first or last item; with 10
            // items, mid-height gives 0.5 × 9, truncated to position 4.
            float fraction = Math.max(0, Math.min(1, e.getY() / getHeight()));
            scrollToPosition((int) (fraction * (getAdapter().getItemCount() - 1)));
            invalidate();
        }
        // Drag events are consumed so the list does not also scroll by the finger's movement.
        return true;
    }
}
