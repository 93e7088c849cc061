/*
 * Draws a sliding on/off switch: a background track with a thumb image on top, placed by the
 * thumb's left margin (0 for off, OFFSET for on). onTouchEvent turns a drag on the thumb, or a
 * quick tap, into a new state. changeStatus then starts a translate animation, tells the listener
 * the new state and the index set by setIndex, and the animation's end callback snaps the margin
 * and thumb rectangle to the final side. setSwitchStatus sets the same end layout directly, with
 * no animation and no callback. isAnimFinish and isChangedByTouch keep a change from starting
 * while one runs, or twice in one gesture.
 */
package com.valvatec.fos.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvatec.fos.R;

public class SwitchView extends FrameLayout {

    /**
     * Called for each change a touch makes, right after its animation starts, with the new state
     * and the stored index; setSwitchStatus never calls it.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isOpen, int index);
    }

    private ImageView maskImage;
    private LinearLayout mLinearLayout;
    private int backgroundWidth;
    private int backgroundHeight;
    private int maskWidth;
    private int maskHeight;
    /**
     * Current state: a tap flips it before animating, and a drag sets it from where the thumb was
     * let go.
     */
    private boolean open;
    /**
     * True from the moment a move on the thumb passes the touch slop until the finger lifts or the
     * gesture is cancelled.
     */
    private boolean isMoving;
    /**
     * X of the last point already applied to the thumb, so each move during a drag adds only the
     * step since then.
     */
    private int mLastX;
    private long mLastTime;
    private int MIN_DISTANCE;//最小移动距离
    private int MIN_TAP_TIME;//最小点击时间
    private Rect mActionRect;
    /**
     * The thumb's current bounds in this view: a drag only starts inside them, and they move to
     * the other side whenever the state settles.
     */
    private Rect mSlidRect;
    /**
     * Thumb layout params taken when a drag starts, read again on ACTION_UP to decide the new
     * state.
     */
    FrameLayout.LayoutParams maskLp;
    /**
     * Pixels the thumb travels: the switch_view_width dimension minus the thumb width, so the
     * margin runs from 0 to OFFSET; with 120 and 50 it is 70.
     */
    private int OFFSET;
    /**
     * False while a slide animation runs; taps and changes are ignored until the end callback sets
     * it back.
     */
    private boolean isAnimFinish = true;
    /**
     * Set when a change starts and cleared at the end of each ACTION_UP, so one gesture starts at
     * most one change.
     */
    private boolean isChangedByTouch = false;
    private OnSwitchChangeListener switchChangeListener;
    /**
     * Handed back to the listener so one listener can tell several switches apart.
     */
    private int index;
    private boolean isLock;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sizes the track and thumb from their images' intrinsic sizes; the track is centered, while
     * the thumb keeps the default gravity, so its left margin alone places it and it starts at 0,
     * the off side.
     */
    private void init() {
        Drawable drawable = getResources().getDrawable(R.mipmap.switch_backgound);
        backgroundWidth = drawable.getIntrinsicWidth();
        backgroundHeight = drawable.getIntrinsicHeight();
        Drawable mask = getResources().getDrawable(R.mipmap.switch_on);
        maskWidth = mask.getIntrinsicWidth();
        maskHeight = mask.getIntrinsicHeight();
        OFFSET = getContext().getResources().getDimensionPixelOffset(R.dimen
                .switch_view_width) - maskWidth;

        mLinearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams lp = new LayoutParams(backgroundWidth, backgroundHeight);
        lp.gravity = Gravity.CENTER;
        mLinearLayout.setLayoutParams(lp);
        addView(mLinearLayout);
        mLinearLayout.setBackgroundDrawable(drawable);

        maskImage = new ImageView(getContext());
        LayoutParams maskLp = new LayoutParams(maskWidth, maskHeight);
        maskImage.setLayoutParams(maskLp);
        maskImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(maskImage);
        maskImage.setImageDrawable(mask);

        // Drag threshold and the longest press that still counts as a tap, both taken from the
        // system's standard values.
        MIN_DISTANCE = ViewConfiguration.getTouchSlop();
        MIN_TAP_TIME = ViewConfiguration.getJumpTapTimeout();
        mActionRect = new Rect();
        mActionRect.set(OFFSET, 0, OFFSET + maskWidth, maskHeight);
        mSlidRect = new Rect();
        mSlidRect.set(0, 0, maskWidth, maskHeight);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getSwitchStatus() {
        return open;
    }

    /**
     * Locking disables the view, dims it to half alpha and makes onTouchEvent swallow every event,
     * so only setSwitchStatus can still change it.
     */
    public void setLock(boolean isLock) {
        setEnabled(!isLock);
        this.isLock = isLock;
        setAlpha(this.isLock ? 0.5f : 1);
    }

    /**
     * Moves the thumb straight to the chosen side and swaps its image, with no animation and no
     * listener call; a cancelled drag is put back through here too.
     */
    public void setSwitchStatus(boolean isOn) {
        this.open = isOn;
        FrameLayout.LayoutParams maskLp = (FrameLayout.LayoutParams) maskImage.getLayoutParams();
        if (isOn) {
            mLinearLayout.setBackgroundResource(R.mipmap.switch_backgound);
            maskLp.setMargins(OFFSET, 0, 0, 0);
            maskImage.setLayoutParams(maskLp);
            maskImage.setImageResource(R.mipmap.switch_on);
            mActionRect.set(0, 0, maskWidth, maskHeight);
            mSlidRect.set(OFFSET, 0, OFFSET + maskWidth, maskHeight);
        } else {
            mLinearLayout.setBackgroundResource(R.mipmap.switch_backgound);
            maskLp.setMargins(0, 0, 0, 0);
            maskImage.setLayoutParams(maskLp);
            maskImage.setImageResource(R.mipmap.switch_off);
            mActionRect.set(OFFSET, 0, OFFSET + maskWidth, maskHeight);
            mSlidRect.set(0, 0, maskWidth, maskHeight);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLock){
            return true;
        }

        int X = (int) event.getX();
        int Y = (int) event.getY();
        int deltaX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = X;
                isMoving = false;
                // Start time used on ACTION_UP to tell a tap from a long press.
                mLastTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = X - mLastX;
                if (!isMoving) {
                    // A drag only begins on the thumb and after the finger moves past the slop;
                    // mLastX stays at the down point here, so the first drag step moves the thumb
                    // by the whole distance so far.
                    if (mSlidRect.contains(X, Y) && Math.abs(deltaX) > MIN_DISTANCE) {
                        maskLp = (FrameLayout.LayoutParams) maskImage.getLayoutParams();
                        isMoving = true;
                    }
                } else {
                    maskLp = (FrameLayout.LayoutParams) maskImage.getLayoutParams();
                    // Each step adds the finger's move and clamps the margin to the track: with
                    // OFFSET 70, a margin of 65 plus a step of 10 becomes 70.
                    maskLp.leftMargin += deltaX;
                    if (maskLp.leftMargin < 0) {
                        maskLp.leftMargin = 0;
                    } else if (maskLp.leftMargin > OFFSET) {
                        maskLp.leftMargin = OFFSET;
                    }
                    maskImage.setLayoutParams(maskLp);
                    mLastX = X;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoving) {
                    // The thumb's center is compared to the middle of the track, in integer math.
                    // With backgroundWidth 100 and maskWidth 40, a margin of 31 gives 51 > 50,
                    // which is on.
                    open = maskLp.leftMargin + maskWidth / 2 > backgroundWidth / 2;
                    // Only the remaining distance is animated: on at margin 50 with OFFSET 70
                    // slides 20 right, and off at margin 30 slides 30 left.
                    changeStatus(open ? OFFSET - maskLp.leftMargin : -maskLp.leftMargin);
                    isMoving = false;
                } else if (System.currentTimeMillis() - mLastTime <= MIN_TAP_TIME && isAnimFinish) {
                    open = !open;
                    changeStatus(open ? OFFSET : -OFFSET);
                }
                // Cleared so the next gesture can start a change again.
                isChangedByTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: a dragged thumb goes back to the state it had, and
                // nothing is reported.
                if (isMoving) {
                    setSwitchStatus(open);
                    isMoving = false;
                }
                break;
        }
        return true;
    }

    /**
     * 动画未执行完毕或本次触摸已切换过状态时不处理，
     * 否则执行动画、通知监听并更新遮罩图片
     *
     * @param offset 遮罩需要平移的距离
     */
    private void changeStatus(int offset) {
        if (isAnimFinish && !isChangedByTouch) {
            isChangedByTouch = true;
            changeOpenStatusWithAnim(open, offset);
            if (switchChangeListener != null) {
                switchChangeListener.onSwitchChanged(open, index);
            }
            // The image switches at once, while the thumb's position only settles when the
            // animation ends.
            maskImage.setImageResource(open ? R.mipmap.switch_on : R.mipmap.switch_off);
        }
    }

    /**
     * 因为使用View动画来完成的，所以刚打开好关闭后，使用view.getLeft()等方法其值还是为动画执行之前的属性值
     * 可以使用动画监听来处理这个问题。
     */
    private void changeOpenStatusWithAnim(boolean isOpen, final int offset) {
        if (isAnimFinish) {
            isAnimFinish = false;
            // About 20 ms per pixel, clamped: offset 3 gives 60 ms, offset 70 gives 200 ms, and
            // offset 0 or 1 gives 50 ms.
            long duration = Math.abs(offset * 20);
            // 限制最大最小动画时间
            if (duration > 200) {
                duration = 200;
            } else if (duration < 50) {
                duration = 50;
            }
            if (isOpen) {
                // Slides the thumb offset pixels along x from where it is; its layout position
                // stays put until the end callback.
                Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.ABSOLUTE, offset, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(duration);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The end callback makes the move real: it clears the animation, sets the
                        // margin to OFFSET, puts the thumb rectangle on the right, then allows new
                        // changes.
                        mLinearLayout.setBackgroundResource(R.mipmap.switch_backgound);
                        maskImage.clearAnimation();
                        FrameLayout.LayoutParams maskLp = (FrameLayout.LayoutParams) maskImage.getLayoutParams();
                        maskLp.setMargins(OFFSET, 0, 0, 0);
                        maskImage.setLayoutParams(maskLp);
                        mActionRect.set(0, 0, maskWidth, maskHeight);
                        mSlidRect.set(OFFSET, 0, OFFSET + maskWidth, maskHeight);
                        isAnimFinish = true;
                    }
                });
                maskImage.startAnimation(anim);
            } else {
                // Same slide as the on branch; its end callback puts the margin at 0 and the thumb
                // rectangle on the left.
                Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.ABSOLUTE, offset, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(duration);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLinearLayout.setBackgroundResource(R.mipmap.switch_backgound);
                        maskImage.clearAnimation();
                        FrameLayout.LayoutParams maskLp = (FrameLayout.LayoutParams) maskImage.getLayoutParams();
                        maskLp.setMargins(0, 0, 0, 0);
                        maskImage.setLayoutParams(maskLp);
                        mActionRect.set(OFFSET, 0, OFFSET + maskWidth, maskHeight);
                        mSlidRect.set(0, 0, maskWidth, maskHeight);
                        isAnimFinish = true;
                    }
                });
                maskImage.startAnimation(anim);
            }
        }
    }

    public OnSwitchChangeListener getSwitchChangeListener() {
        return switchChangeListener;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
    }

    public boolean isOpen() {
        return open;
    }
}
