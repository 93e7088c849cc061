/*
 * Draws a vertical ruler with one tick for each integer from mMin to mMax, spaced mScaleMargin
 * pixels apart, and a pointer at the middle of the measured height shifted by the scroller's final
 * Y. Each pointer draw turns that position into mCountScale and reports it to the listener. Touch
 * handling and scrollToScale both read mCountScale. A drag scrolls by the finger's movement, and
 * lifting the finger animates the scroll so the selected scale lines up with the middle. setMinMax
 * resizes the view and may queue a correcting scroll, which the next onMeasure starts.
 */
package com.fenrovio.scaleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class VerticalScaleScrollView extends BaseScaleView {

    public VerticalScaleScrollView(Context context) {
        super(context);
    }

    public VerticalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the height to (max - min) ticks but never below 8 ticks. When the range is short, it
     * rounds the current scroll to whole ticks and may queue an offset. For example, with min 0,
     * max 2, margin 10 and currY 0, delta is 0 and 0 + 2 < 4, so offset = (2 + 0 - 4) * 10 = -20.
     */
    public void setMinMax(int min, int max) {
        mMin = min;
        mMax = max;
        mRectHeight = (mMax - mMin) * mScaleMargin;
        if (mRectHeight < mScaleMargin * 8) {
            Log.v("YYF", " mScroller.getFinalY()=" + mScroller.getCurrY());
            // Math.rint rounds ties to even, so currY 15 with margin 10 gives 1.5, which becomes
            // 2.
            int delta = (int) Math.rint(mScroller.getCurrY() * 1.0 / mScaleMargin);
            if (delta <= 0) {
                if (Math.abs(delta) + mMax - mMin < 4) {
                    offset = (mMax - mMin + Math.abs(delta) - 4) * mScaleMargin;
                    isNeedScroll = true;
                }
            } else {
                if (mMax - mMin + 1 + delta >= 4) {
                    // For example, with max - min 1 and delta 3, the check is 1 + 1 + 3 >= 4, so
                    // offset = -(4 - 2 + 3) * margin, which is -5 ticks.
                    offset = -(4 - (mMax - mMin + 1) + delta) * mScaleMargin;
                    isNeedScroll = true;
                }
            }
            mRectHeight = mScaleMargin * 8;
        }
        mRectWidth = getResources().getDimensionPixelOffset(R.dimen.second_left_container_width);
        mScaleMaxHeight = mScaleHeight * 2;
        // The cast needs the current params to be MarginLayoutParams, the type that initVar
        // installs.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (mlp != null) {
            Log.v("YYF", "mRectWidth=" + mRectWidth + " mRectHeight=" + mRectHeight);
            mlp.width = mRectWidth;
            mlp.height = mRectHeight;
        }
        setLayoutParams(mlp);
        invalidate();
    }

    @Override
    protected void onDrawLine(Canvas canvas, Paint paint) {

    }

    @Override
    protected void initVar() {
        // Sets the first size without the 8-tick minimum that setMinMax applies.
        mRectHeight = (mMax - mMin) * mScaleMargin;
        mRectWidth = getResources().getDimensionPixelOffset(R.dimen.second_left_container_width);
        mScaleMaxHeight = mScaleHeight * 2;
        setLayoutParams(new ViewGroup.MarginLayoutParams(mRectWidth, mRectHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScaleScrollViewRange = getMeasuredHeight();
        // Both values are the scale at the vertical middle before any scroll, using integer
        // division. For example, height 400, margin 20 and min 10 give 400 / 20 / 2 + 10 = 20.
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        // Starts the offset queued by setMinMax once, then clears the flag so later measure passes
        // don't repeat it.
        if (isNeedScroll) {
            Log.v("YYF", " curY=" + mScroller.getCurrY() + " finalY=" + mScroller.getFinalY());
            mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 0, offset, 1500);
            invalidate();
            isNeedScroll = false;
        }
    }

    Rect scaleRect = new Rect();
    Rect pointerRect = new Rect();

    @Override
    protected void onDrawScale(Canvas canvas, Paint paint) {
        paint.setTextSize(mRectWidth / 4);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i <= mMax - mMin; i++) {
            // Each tick is a bar 3 px tall at y = i * margin, starting at the horizontal center
            // and mScaleHeight wide.
            scaleRect.set(mRectWidth / 2, i * mScaleMargin, mRectWidth / 2 + mScaleHeight, i * mScaleMargin + 3);
            canvas.drawRect(scaleRect, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawPointer(Canvas canvas, Paint paint) {
        paint.setColor(0xff66e0de);
        int pointer = mScaleScrollViewRange / mScaleMargin / 2;
        int finalY = mScroller.getFinalY();
        // With pointer 10, finalY 45 and margin 20, rint(2.25) is 2, so the count is 12 + mMin.
        // The listener hears this on every draw.
        mCountScale = (int) (pointer + Math.rint(finalY * 1.0 / mScaleMargin) + mMin);
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCountScale);
        }
        paint.setStyle(Paint.Style.FILL);
        // Adding finalY keeps the pointer at the middle of the visible area while the content
        // scrolls.
        pointerRect.set(mRectWidth / 2, pointer * mScaleMargin + finalY, mRectWidth / 2 + mScaleMaxHeight + mScaleHeight, pointer * mScaleMargin + finalY + 3);
        canvas.drawRect(pointerRect, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void scrollToScale(int scale) {
        if (scale < mMin || scale > mMax) {
            return;
        }
        // Converts the scale difference to pixels. Scale 15 with count 12 and margin 20 gives 60.
        int dist = (scale - mCountScale) * mScaleMargin;
        this.smoothScrollBy(0, dist);
    }

    private int lastY;
    private boolean isScrollBottom;
    /**
     * Hands a scroll from setMinMax to the next onMeasure.
     */
    private boolean isNeedScroll = false;
    private int offset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            // Stops any running animation so the drag starts from where the content is now.
            // Returning true claims the gesture.
            case MotionEvent.ACTION_DOWN:
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                isScrollBottom = false;
                // mScrollLastPosition holds the Y coordinate in this view.
                mScrollLastPosition = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up.
                int dy = mScrollLastPosition - y;
                // At mMin while moving toward it, or at mMax while moving toward it, the event
                // goes to super instead of scrolling further.
                if (mCountScale - mTempScale < 0) {
                    if (mCountScale <= mMin && dy <= 0) {
                        return super.onTouchEvent(event);
                    }
                } else if (mCountScale - mTempScale > 0) {
                    if (mCountScale >= mMax && dy >= 0) {
                        return super.onTouchEvent(event);
                    }
                }
                smoothScrollBy(0, dy);
                mScrollLastPosition = y;
                postInvalidate();
                // Records the count so the next move can compare its direction.
                mTempScale = mCountScale;
                return true;
            case MotionEvent.ACTION_UP:
                isScrollBottom = y - lastY > 0;
                lastY = y;
                if (mCountScale < mMin) {
                    mCountScale = mMin;
                }
                if (mCountScale > mMax) {
                    mCountScale = mMax;
                }
                // Target scroll minus current scroll. For example, count 14, mid 20, margin 20 and
                // currY -100 give (14 - 20) * 20 + 100 = -20.
                int dyOver = (mCountScale - mMidCountScale) * mScaleMargin - mScroller.getCurrY();
                mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 0, dyOver, 1000);
                postInvalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

}
