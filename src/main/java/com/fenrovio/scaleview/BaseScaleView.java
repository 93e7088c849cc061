package com.fenrovio.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

/**
 * A scale the user scrolls. Subclasses lay it out (initVar, sizes) and draw its line, ticks and
 * pointer; the pointer reports the scale under it through OnScrollListener.
 */
public abstract class BaseScaleView extends View {

    protected int mMin = 0;                 // smallest scale
    protected int mMax = 10;                // largest scale
    protected int mCountScale;              // scale under the pointer
    protected int mMidCountScale;           // scale in the middle of the view
    protected int mTempScale;               // scale at the previous move
    protected int mScaleMargin;             // distance between two ticks
    protected int mScaleHeight;             // tick length
    protected int mScaleMaxHeight;          // pointer length beyond the ticks
    protected int mRectWidth;
    protected int mRectHeight;
    protected int mScaleScrollViewRange;    // scrolled extent, the view's height or width
    protected int mScrollLastPosition;      // touch position at the previous event
    protected Scroller mScroller;
    protected OnScrollListener mScrollListener;
    private Paint mPaint;

    public BaseScaleView(Context context) {
        super(context);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mScaleMargin = getResources().getDimensionPixelOffset(R.dimen.scale_margin);
        mScaleHeight = getResources().getDimensionPixelOffset(R.dimen.scale_height);
        mScroller = new Scroller(getContext());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        initVar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        onDrawLine(canvas, mPaint);
        onDrawScale(canvas, mPaint);
        onDrawPointer(canvas, mPaint);
        super.onDraw(canvas);
    }

    /**
     * Scrolls smoothly by dx, dy from where the running scroll ends.
     */
    public void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    protected abstract void initVar();

    protected abstract void onDrawLine(Canvas canvas, Paint paint);

    protected abstract void onDrawScale(Canvas canvas, Paint paint);

    protected abstract void onDrawPointer(Canvas canvas, Paint paint);

    public abstract void scrollToScale(int scale);

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }
}
