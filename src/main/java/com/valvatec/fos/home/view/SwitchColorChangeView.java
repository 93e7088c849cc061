/*
 * Draws a vertical two-position switch as a background bitmap with a round knob. The knob's color
 * blends from RGB (40,141,255) at the top end to (240,69,61) at the bottom end, and a knob resting
 * at the bottom means video mode. Touch handling sets the target end and a step plan (animStartY,
 * avgDistance, moveNumber, mCount). A background thread then moves currentY one step every 40 ms
 * and posts to a main-thread handler to redraw. These fields are shared between the UI thread and
 * that thread. The IVedioPictureSwitch listener is told on every release.
 */
package com.valvatec.fos.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvatec.fos.R;
import com.valvatec.fos.fosinterface.IVedioPictureSwitch;
import com.valvatec.fos.view.CalcRGB;
import com.valvatec.fos.view.RGB;

public class SwitchColorChangeView extends View implements Runnable {
    public static final int ANIM_TIME = 200;
    private Context context;
    private Paint mPaint;
    /**
     * 圆半径
     */
    private int radius = 16;
    /**
     * x 偏移值
     */
    private int markOffsetX = 5;
    /**
     * y 偏移值
     */
    private int markOffsetY = 5;
    /**
     * 开始颜色
     */
    private RGB startRgb = new RGB(40, 141, 255);
    /**
     * 结束颜色
     */
    private RGB endRgb = new RGB(240, 69, 61);
    /**
     * 当前 Y
     */
    private int currentY;
    /**
     * 圆圈开始的 X
     */
    private int circleStartX;
    /**
     * 按下时的 Y
     */
    private int downY;
    /**
     * 动画 开始的 Y
     */
    private int animStartY;
    /**
     * 是否拖动
     */
    private boolean isDrag;
    /**
     * 动画次数
     */
    private int moveNumber;
    /**
     * 每时间间隔的距离
     */
    private int avgDistance;
    /**
     *   拍摄视频
     */
    private Bitmap takeVideoBitmap;

    /**
     * 拍摄图片
     */
    private Bitmap takePicBitmap;

    /**
     * 宽
     */

    private int width;
    /**
     * 高
     */
    private int hight;

    private IVedioPictureSwitch iVedioPictureSwitch;

    /**
     * The one- and two-argument constructors both delegate here, so init runs once per instance.
     * context is stored before init because init reads the display density from it.
     */
    public SwitchColorChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public SwitchColorChangeView(Context context) {
        this(context, null);
        this.context = context;
    }

    public SwitchColorChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }
    private volatile Thread thread;
    private volatile boolean running;
    private void init() {
        takePicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bg_take_pic);
        takeVideoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bg_video);
        width = takeVideoBitmap.getWidth();
        hight = takeVideoBitmap.getHeight();

        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. For example, at density 2 the 16 dp radius becomes
        // 32 px.
        radius = (int) (radius * density + 0.5f);
        markOffsetX = (int) (markOffsetX * density + 0.5f);
        markOffsetY = (int) (markOffsetY * density + 0.5f);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        startRgb = new RGB(40, 141, 255);
        endRgb = new RGB(240, 69, 61);

        // The background thread starts here. It stops when running is cleared on detach, and a new
        // one starts when the view is attached again.
        circleStartX = width / 2;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    private int mCount = 0;
    @Override
    protected void onDraw(Canvas canvas) {

        // Clamps the knob centre so the whole circle plus its offset stays inside the bitmap.
        // These are the same top and bottom ends used by calcFinishLine and run.
        if (currentY < markOffsetY + radius) {
            currentY = markOffsetY + radius;
        }
        if (currentY > hight - radius - markOffsetY) {
            currentY = hight - radius - markOffsetY;
        }
        // Gives the position as a fraction of the travel span. For example, with hight 200, radius
        // 32 and markOffsetY 10, the centre runs from 42 to 158, and currentY 100 gives 58 / 116 =
        // 0.5.
        float percent = ((float)(currentY - markOffsetY - radius)) / (hight - (radius+ markOffsetY) * 2f);
        int calcRgb;
        // At the exact ends the fixed start and end colors are used directly. Any position in
        // between is blended by CalcRGB.calcRgb.
        if (percent == 0) {
            calcRgb = Color.rgb(40, 141, 255);
        } else if (percent == 1) {
            calcRgb = Color.rgb(240, 69, 61);
        } else {
            calcRgb = CalcRGB.calcRgb(startRgb, endRgb, percent);
        }
        // The bitmap is drawn before the circle, so the knob shows on it. The upper half shows
        // the picture background and the lower half the video one.
        if (this.currentY <= hight/2f) {
            canvas.drawBitmap(takePicBitmap,0,0,null);
        } else {
            canvas.drawBitmap(takeVideoBitmap,0,0,null);
        }
        mPaint.setColor(calcRgb);
        canvas.drawCircle(circleStartX, currentY, radius, mPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getY();
                // A movement of 10 px or less from the press point counts as a tap, which toggles
                // the mode on release. Past that, the knob follows the finger and the release
                // snaps it to the nearer end.
                if (Math.abs(moveY - downY) > 10) {
                    isDrag = true;
                    currentY = moveY;
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Order matters. calcFinishLine sets animStartY, and playAnim reads isVideo before
                // refreshStatus changes it. isDrag is cleared only after both have read it.
                int finishLine = calcFinishLine((int) event.getY());
                playAnim(animStartY, finishLine);
                refreshStatus(finishLine);
                isDrag = false;
                /**
                 *   恢复数据
                 */
                downY = 0;
                break;
        }
        // Always consumed, so the view keeps receiving the MOVE and UP events of the gesture.
        return true;
    }

    /**
     * Returns the knob's target centre and sets animStartY. A tap animates from the current end to
     * the opposite one. A drag starts from the release point and targets the top end when y is at
     * most half the height, otherwise the bottom end.
     */
    private int calcFinishLine(int y) {
        if (isVideo) {
            if (!isDrag) {
                animStartY = hight - (radius + markOffsetY);
                return markOffsetY + radius;
            } else {
                animStartY = y;
                if (y > hight / 2) {
                    return hight - (radius + markOffsetY);
                } else {
                    return markOffsetY + radius;
                }
            }
        } else {
            if (!isDrag) {
                animStartY = markOffsetY + radius;
                return hight - (radius + markOffsetY);
            } else {
                animStartY = y;
                if (y > hight / 2) {
                    return hight - (radius + markOffsetY);
                } else {
                    return markOffsetY + radius;
                }
            }
        }
    }

    private boolean isVideo;
    public void setiVedioPictureSwitch(IVedioPictureSwitch iVedioPictureSwitch) {
        this.iVedioPictureSwitch = iVedioPictureSwitch;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * A bottom-end target means video mode and any other target means picture mode. The listener
     * is told on every release, even when the mode did not change.
     */
    private void refreshStatus(int finishLine) {
        if (finishLine == hight - (radius + markOffsetY)) {
            isVideo = true;
        } else {
            isVideo = false;
        }
        if (iVedioPictureSwitch != null) {
            iVedioPictureSwitch.touchListen();
        }
    }

    /**
     * Resets mCount so the background loop starts this plan. A tap uses 5 steps of one fifth of
     * the span, negative when leaving video mode so the knob moves up. A drag uses a step count in
     * proportion to the distance: with span 116, a release 58 px from the target gives 2 steps of
     * 29 px. Under one fifth of the span gives 0 steps, so a single step jumps straight to the
     * target.
     */
    private void playAnim(int startY, int endY) {
        mCount = 0;
        if (!isDrag) {
            moveNumber = 5;
            if (isVideo) {
                avgDistance = (int) ((hight - (radius + markOffsetY) * 2f) / (moveNumber * 1f)) * -1;
            } else {
                avgDistance = (int) ((hight - (radius + markOffsetY) * 2f) / (moveNumber * 1f));
            }
        } else {
            moveNumber = Math.abs((int) ((startY - endY) / (hight - (radius + markOffsetY) * 2f) * 5));
            if (moveNumber == 0) {
                avgDistance = endY - startY;
            } else {
                avgDistance = (int) ((endY - startY) / (moveNumber * 1f));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the thread only when detach has cleared running. init already started one at
        // construction.
        if (!running) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop in run checks this flag on each pass and then ends.
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // The loop also requires being the thread stored in thread, so an older loop exits once a
        // newer thread has replaced it.
        while (running && thread == Thread.currentThread()) {
            // Runs moveNumber + 1 steps. For a tap with span 116 the step is 23 px, and the sixth
            // step overshoots and is clamped to the end. Reaching either end sets mCount so the
            // animation stops there. Before any touch all these fields are 0, so the first pass
            // clamps currentY to the top end.
            if (mCount < moveNumber + 1) {
                currentY = animStartY + avgDistance * (mCount + 1);
                if (currentY >= hight - (radius + markOffsetY)) {
                    mCount = moveNumber;
                    currentY = hight - (radius + markOffsetY);
                }
                if (currentY <= radius + markOffsetY) {
                    mCount = moveNumber;
                    currentY = radius + markOffsetY;
                }
                // currentY is computed on this thread, so the redraw is requested through
                // mHandler, which runs invalidate on the thread that built the view.
                mHandler.sendEmptyMessage(0);
                mCount = mCount + 1;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
}
