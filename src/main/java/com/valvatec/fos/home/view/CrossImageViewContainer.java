/*
 * Lets the user drag a crosshair image over a FrameLayout that also holds a strip of buttons, and
 * maps the crosshair between view pixels and camera pixels. A touch down inside the crosshair
 * starts a drag, and each move shifts its margins within the allowed area. On release, the
 * crosshair center is scaled to camera coordinates and written to the Laserpoint from
 * ClientManager. setPostion does the reverse, placing the crosshair from camera coordinates, and
 * it also sets the scale factors that a release relies on. When the dragged crosshair overlaps the
 * button strip, the strip jumps to the opposite vertical edge.
 */
package com.valvatec.fos.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.CameraConfig;
import com.valvatec.fos.model.Laserpoint;
import com.valvatec.fos.utils.ScreenUtils;

public class CrossImageViewContainer extends FrameLayout implements View.OnClickListener {

    static String TAG = "CrossImageViewContainer";

    ImageView crossImageView;

    /**
     * Last touch position during a drag, and the step between consecutive move events.
     */
    float preX, preY, deltaX, deltaY;

    Rect crossRect;

    Button ok, recover;
    LinearLayout linearLayout;
    /**
     * Bounds of the button strip, first read after layout and refreshed after the strip is moved.
     */
    Rect buttonContainerRect;

    /**
     * Drag area in pixels. limitation_height is a total vertical margin split evenly above and
     * below, and is 0 unless set.
     */
    float viewWidth, viewHeight, limitation_height = 0;

    private int cameraWidth;
    private int cameraHight;

    private int mFinalX;
    private int mFinalY;

    /**
     * Camera pixels per view pixel, set in setPostion; while they are still 0, a release writes 0,
     * 0 to the laser point.
     */
    private float widthScale;
    private float hightscale;

    public CrossImageViewContainer(Context context) {
        super(context);
        initContainer(context);
    }

    public CrossImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer(context);
    }

    public CrossImageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContainer(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initContainer(Context context) {
        View view = inflate(context, R.layout.cross_image_view, this);
        crossImageView = view.findViewById(R.id.cross_image_view);
        crossRect = new Rect();

        ok = view.findViewById(R.id.cross_image_container_ok);
        recover = view.findViewById(R.id.cross_image_container_recover);
        ok.setOnClickListener(this);
        recover.setOnClickListener(this);

        linearLayout = view.findViewById(R.id.cross_imageview_button_container);
        buttonContainerRect = new Rect();

        // Child bounds are only valid after layout, so the strip rectangle is read from a one-shot
        // global layout listener.
        getViewParams();

        // Needs an Activity context; any other Context makes this cast throw ClassCastException.
        viewWidth = ScreenUtils.getHasVirtualKey((Activity) context) - ScreenUtils.dip2px(160);
        viewHeight = ScreenUtils.getScreenHeight();
    }

    /**
     * Used only by the vertical clamp in onTouchEvent; setPostion ignores it.
     */
    public void setLimitationHeight(float height) {
        limitation_height = height;
    }

    public float getLiimitationHeight() {
        return limitation_height;
    }

    private void getViewParams() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Removed at once so the bounds come from the first layout only; later updates
                // happen in onTouchEvent.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                buttonContainerRect.set(linearLayout.getLeft(), linearLayout.getTop(),
                        linearLayout.getRight(), linearLayout.getBottom());
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int top = crossImageView.getTop();
        int left = crossImageView.getLeft();
        int right = crossImageView.getRight();
        int bottom = crossImageView.getBottom();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only strictly inside the crosshair; returning true claims the
                // gesture, so the moves and the release arrive here.
                if ((event.getX() > left) && (event.getX() < right)
                        && (event.getY() > top) && (event.getY() < bottom)) {
                    preX = event.getX();
                    preY = event.getY();
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                // The center is the left edge plus half the width; for example, left 100 and width
                // 40 give 120.
                mFinalX = crossImageView.getLeft() + crossImageView.getWidth() / 2;
                mFinalY = crossImageView.getTop() + crossImageView.getHeight() / 2;
                Laserpoint laserpoint = ClientManager.getmLaserPointer();
                if (laserpoint != null) {
                    // View pixels times the scale, capped at the camera size. For example, view
                    // width 1600 and camera width 1920 give scale 1.2, so 120 becomes 144.
                    laserpoint.setLaserPointX((int) (mFinalX * widthScale) <= cameraWidth ? (int) (mFinalX * widthScale) : cameraWidth);
                    laserpoint.setLaserPointY((int) (mFinalY * hightscale) <= cameraHight ? (int) (mFinalY * hightscale) : cameraHight);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                crossRect.set(crossImageView.getLeft(), crossImageView.getTop(),
                        crossImageView.getRight(), crossImageView.getBottom());

                // Deltas are measured from the previous event and then preX and preY advance, so
                // each step is incremental.
                deltaX = event.getX() - preX;
                deltaY = event.getY() - preY;
                preX = event.getX();
                preY = event.getY();

                // A step that would cross an edge is dropped whole, so the crosshair stops where
                // it is; for example, left 5 with deltaX -10 stays at 5.
                if ((deltaX + left < 0) || (deltaX + right > viewWidth)) {
                    deltaX = 0;
                }
                // The vertical band runs from limitation_height/2 to viewHeight -
                // limitation_height/2; with 100 and 1000, the crosshair stays within 50 to 950.
                if ((deltaY + top < (0 + limitation_height / 2)) || (deltaY + bottom > (viewHeight - limitation_height / 2))) {
                    deltaY = 0;
                }


                // Rect.intersect overwrites crossRect with the overlap when it returns true, which
                // is why crossRect is reset at the start of each move.
                if (crossRect.intersect(buttonContainerRect)) {

                    // A top of 0 means the strip sits at the top, so it is pushed down to the
                    // bottom edge; otherwise it goes back to the top.
                    if (buttonContainerRect.top == 0) {
                        //down
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonContainerRect.width(), buttonContainerRect.height());
                        layoutParams.setMargins(buttonContainerRect.left, (int) viewHeight - buttonContainerRect.height(), buttonContainerRect.right, 0);
                        linearLayout.setLayoutParams(layoutParams);
                    } else {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonContainerRect.width(), buttonContainerRect.height());
                        layoutParams.setMargins(buttonContainerRect.left, 0, buttonContainerRect.right, buttonContainerRect.height());
                        linearLayout.setLayoutParams(layoutParams);
                    }

                    buttonContainerRect.set(linearLayout.getLeft(), linearLayout.getTop(),
                            linearLayout.getRight(), linearLayout.getBottom());
                }

                LayoutParams layoutParams = new LayoutParams(crossImageView.getWidth(), crossImageView.getHeight());
                layoutParams.setMargins(left + (int) deltaX, top + (int) deltaY, right + (int) deltaX,
                        bottom + (int) deltaY);
                crossImageView.setLayoutParams(layoutParams);
                this.invalidate();
                return true;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only exact RED, GREEN or BLUE swap the drawable; any other color leaves the current image.
     */
    public void setPaintColor(int color) {
        if (Color.RED == color) {
            crossImageView.setImageResource(R.drawable.red_centre);
        } else if (Color.GREEN == color) {
            crossImageView.setImageResource(R.drawable.green_centre);
        } else if (Color.BLUE == color) {
            crossImageView.setImageResource(R.drawable.blue_centre);
        }
    }

    /**
     * Camera coordinates become view pixels by dividing by the scale, then a 40dp box is centered
     * there and clamped into the view. For example, camera 1920x1080 on a 1600x900 view gives
     * scale 1.2, so x 960 maps to 800, and an 80 px box gets left margin 760.
     */
    public void setPostion(int x, int y) {
        CameraConfig cameraConfig = ClientManager.getmCameraConfig();
        cameraWidth = cameraConfig.getCameraWidth();
        cameraHight = cameraConfig.getCameraHight();

        Log.d(TAG, "cameraWidth: " + cameraWidth);
        Log.d(TAG, "cameraHight: " + cameraHight);

        widthScale = cameraWidth * 1.0f / viewWidth;
        hightscale = cameraHight * 1.0f / viewHeight;

        int rawX = (int) (x / widthScale);
        int rawY = (int) (y / hightscale);

        int width = ScreenUtils.dip2px(40);
        int height = ScreenUtils.dip2px(40);

        LayoutParams layoutParams = new LayoutParams(width, height);
        int marginLeft = rawX - width / 2;
        int marginTop = rawY - height / 2;

        // The right and bottom caps run before the floors at 0, so in a view smaller than the box,
        // the box ends up at 0.
        if (marginLeft > viewWidth - width) {
            marginLeft = (int) (viewWidth - width);
        }

        if (marginLeft < 0) {
            marginLeft = 0;
        }

        if (marginTop > viewHeight - height) {
            marginTop = (int) (viewHeight - height);
        }

        if (marginTop < 0) {
            marginTop = 0;
        }

        layoutParams.setMargins(marginLeft, marginTop, marginLeft + width, marginTop + height);
        crossImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
    }
}
