/*
 * Draws a slider from two bitmaps, a track and a thumb, and prints the current value to the right
 * of the track. curruntX is the thumb's left x. setProgress maps a percentage onto it, and touches
 * set it directly. onDraw clamps it into the track, draws both bitmaps and converts it back to a
 * percent for the label. initBitmap has to run before sizing or drawing, because every width and
 * height comes from the decoded bitmaps.
 */
package com.valvatec.fos.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valvatec.fos.R;
import com.valvatec.fos.utils.ScreenUtils;

/**
 * 用法跟seekbar一样，
 * step1:initBitmap() 初始加载需要显示的bitmap
 * Step2:设置当前进度值：setProgress();
 * step3: 屏幕适配，使用getViewWidth() 获取控件的宽度，记得高度取大不取小
 */

public class FosProgressView extends View {
    public static final int CONTRAST = 2;
    public static final int BRIGHTNESS = 1;
    private Bitmap backBitmap;
    private Bitmap slideBitmap;
    private int backHight;
    private int backWidth;
    private int slideHight;
    private int sildeWidth = 0;
    private Paint mPaint;
    /**
     * The x of the touch-down point, used as the reference for the move threshold.
     */
    private int downX;
    private int type;
    private Context context;
    //slide的x坐标,当前值
    private int curruntX;
    //控制最左边坐标和最后边坐标空出的距离
    private int offset = 12;

    public FosProgressView(Context context) {
        super(context);
        this.context = context;
        // The 12dp gap is converted to pixels once here, so offset is in pixels everywhere else.
        offset = ScreenUtils.dip2px(offset);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(ScreenUtils.dip2px(14));
    }

    /**
     * 初始化，加载资源
     */
    public void initBitmap() {
        backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progrees_back);
        slideBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progrees_slide);
        slideHight = slideBitmap.getHeight();
        sildeWidth = slideBitmap.getWidth();
        backHight = backBitmap.getHeight();
        backWidth = backBitmap.getWidth();
    }


    /**
     * 获取当前控件的宽度
     */
    public int getViewWidth() {
        // 200 pixels beyond the wider bitmap leave room for the number drawn to the right of the
        // track.
        return (sildeWidth > backWidth ? (sildeWidth + 200) : (backWidth + 200));
    }

    /**
     * 获取当前控件的高度
     */
    public int getViewHight() {
        return (slideHight > backHight ? slideHight : backHight);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Step2:
     *
     * @param percent 设置当前的进度值
     */
    public void setProgress(int percent) {
        // Maps 0..100 onto x from offset to backWidth - offset - sildeWidth. Example: backWidth
        // 300, offset 12, slide 20; 50 gives 12 + 128 = 140.
        curruntX = (int) (percent * 0.01f * (backWidth - offset * 2 - sildeWidth)) + offset;
    }

    private int getProgress() {
        // Divides by backWidth - 2*offset - sildeWidth, the span setProgress uses. With the sizes
        // above, x 140 reads back as 128/256*100 = 50.
        return (int) (((float) (curruntX - offset) / (backWidth - offset * 2 - sildeWidth)) * 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamping happens here, not in onTouchEvent, so curruntX can sit outside the track until
        // the next draw; getProgress below sees the clamped value.
        if (curruntX < offset) {
            curruntX = offset;
        }
        if (curruntX > backWidth - offset - sildeWidth) {
            curruntX = backWidth - offset - sildeWidth;
        }

        // The shorter bitmap is centered vertically; for example, a 40 px thumb on a 20 px track
        // draws the track at y 10.
        if (slideHight > backHight) {
            canvas.drawBitmap(backBitmap, 0, (slideHight - backHight) / 2, null);
            canvas.drawBitmap(slideBitmap, curruntX, 0, null);
        } else {
            canvas.drawBitmap(backBitmap, 0, 0, null);
            canvas.drawBitmap(slideBitmap, curruntX, (backHight - slideHight) / 2, null);
        }

        // After truncation, 0 is displayed as 1 and exactly 99 as 100.
        int progress = getProgress();
        if (progress == 0) {
            progress = 1;
        }
        if (progress == 99) {
            progress = 100;
        }
        // The text starts half the offset past the track's right end, with its baseline at four
        // fifths of the view height.
        canvas.drawText(progress + "", backWidth + offset / 2, getViewHight() * 4 / 5, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                // Moves follow the finger only once it is more than 10 px from the down point;
                // after that, the thumb's left edge goes to the finger's x.
                if (Math.abs(moveX - downX) > 10) {
                    curruntX = moveX;
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release always sets the thumb, so a tap without moving still jumps it to the
                // touch point.
                curruntX = (int) event.getX();
                this.invalidate();
                getProgress();
                break;
        }

        // Returning true for every event keeps the whole gesture in this view.
        return true;
    }
}
