/*
 * Draws a video progress bar: a play/pause icon at the left, a grey track with a blue filled part
 * up to a slider bitmap, and an elapsed/total time label after the track. Only the single-argument
 * constructor loads the bitmaps and colors before init runs, because init's layout depends on the
 * icon size and text size. Touches toggle play or move the slider and report fractions through
 * LineViewChangedListen. A player can call setslidePosition from another thread, and the handler
 * turns that into a redraw on the thread that created the view.
 */
package com.valvatec.fos.album.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvatec.fos.R;
import com.valvatec.fos.utils.GuideDateUtils;
import com.valvatec.fos.utils.ScreenUtils;

/**
 * 视频播放条
 */
public class LineViewVideo extends View {

	private Paint paint;
	private int playWidth;
	private int playHight;
	private int slideWidth;
	private Bitmap videoPauseBitmap;
	private Bitmap videoPlayBitmap;
	private Bitmap slideBitmap;
	private int blackColor;
	private int blueColor;
	private int offset;
	/**
	 * X pixel coordinate of the slider's center, kept within lineStartPostion and lineEndPostion
	 * by the clamp in onDraw.
	 */
	private float slidePosition;// 当前滑块的位置
	private int lineEndPostion;// 结束位置
	private int lineStartPostion;// 开始位置
	private int textPostion;// 文字开始位置
	private int linelength;// 线的长度
	private boolean isPlayTouch;// 是否触碰到了播放开始的标签
	private boolean isPlaying;// 是否正在播放的标示
	private String videoTime = "00:00";
	private String videoLength;
	private int textSize;
	private int textHightOffset;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	private LineViewChangedListen lineViewChangedListen;
	private boolean isSlide;

	public LineViewVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineViewVideo(Context context) {
		super(context);
		blackColor = getResources().getColor(R.color.setting_text_color);
		blueColor = getResources().getColor(R.color.main_blue_qian);
		slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_slide);
		videoPauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_pause_icon_small);
		videoPlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_icon_small);
		playWidth = videoPlayBitmap.getWidth();
		slideWidth = slideBitmap.getWidth();
		playHight = videoPlayBitmap.getHeight();
		// The view is treated as exactly one icon tall, and this value is the vertical bound for
		// both touch hit tests.
		viewHight = playHight;
		textSize = (int) getResources().getDimension(R.dimen.textsize_12sp);
		init();
	}

	public void setPlaying(boolean isPlay) {
		isPlaying = isPlay;
		invalidate();
	}

	// 初始化
	public void init() {
		setBackgroundColor(Color.TRANSPARENT);
		paint = new Paint();
		paint.setStrokeWidth(4f);// 设置画笔宽度
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);// 文字的大小
		Rect bounds = new Rect();
		// Measures the widest possible time label so the track leaves room for it; 11 is the
		// length of that sample string.
		paint.getTextBounds("00:00/00:00", 0, 11, bounds);
		offset = ScreenUtils.dip2px(9);
		// The track gets what is left of the screen width after the side margins, three and a half
		// offsets, the icon and the label. For example, if dip2px(80) gives 240 and offset is 27
		// on a 1080-pixel screen, with a 48-pixel icon and a 150-pixel label, the track is
		// 1080-480-94.5-48-150, which truncates to 307 pixels.
		linelength = (int) (((double) ScreenUtils.getScreenWidth() - 2 * ScreenUtils.dip2px(80)) - (double) (3.5 * offset) - playWidth - bounds
				.width());
		textHightOffset = playHight / 2 + bounds.height() / 2;// 文字的偏移
		// Left to right: offset, icon, offset, track, offset, label.
		lineStartPostion = offset + playWidth + offset;
		lineEndPostion = lineStartPostion + linelength;
		textPostion = lineEndPostion + offset;
	}

	/*
	 * 
	 * 设置视频长度
	 */
	public void setVideoLenth(long videoLength) {
		this.videoLength = GuideDateUtils.guideMillisecondsToString(videoLength);
	}

	/**
	 * 滑动或点击后，手指抬起事件监听
	 */
	public void setOnchangedListen(LineViewChangedListen onchangedListen) {
		this.lineViewChangedListen = onchangedListen;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The playing bitmap is also shown once the slider has reached the end of the track, even
		// when isPlaying is false.
		if (isPlaying || slidePosition == lineEndPostion) {// 如果正在播放时，显示正在播放的图片
			canvas.drawBitmap(videoPlayBitmap, new Rect(0, 0, playWidth, playHight), new Rect(offset, 0, playWidth + offset, playHight), null);
		} else {
			canvas.drawBitmap(videoPauseBitmap, new Rect(0, 0, playWidth, playHight), new Rect(offset, 0, playWidth + offset, playHight), null);
		}
		// This clamp, done at draw time, is the only bound on slidePosition. A tap outside the
		// track is stored raw, so getCurrentPrecent called within that same touch can return a
		// value below 0 or above 1.
		if (slidePosition < lineStartPostion) {
			slidePosition = lineStartPostion;
		} else if (slidePosition >= lineEndPostion) {
			slidePosition = lineEndPostion;
		}
		paint.setColor(blackColor);
		// Both lines are drawn 2 pixels above the icon's vertical center, with the blue one over
		// the grey one.
		canvas.drawLine(lineStartPostion, playHight / 2 - 2, lineEndPostion, playHight / 2 - 2, paint);// 总的进度条
		paint.setColor(blueColor);
		canvas.drawLine(lineStartPostion, playHight / 2 - 2, slidePosition, playHight / 2 - 2, paint);// /已经让过的进度
		// Centers the slider bitmap horizontally on slidePosition and vertically on the icon's
		// center.
		canvas.drawBitmap(slideBitmap, slidePosition - slideWidth / 2, playHight / 2 - slideBitmap.getHeight() / 2, null);// 画滑块
		paint.setColor(Color.WHITE);
		canvas.drawText(videoTime + "/" + videoLength, textPostion, textHightOffset, paint);// 画文字
	}

	/**
	 * 触摸事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float downPosition = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The listener is called without a null check, so setOnchangedListen must be called
			// before the first touch.
			isPlayTouch = playTouch(event);// 是否是进入播放按钮
			if (isPlayTouch) {
				isPlaying = !isPlaying;
				lineViewChangedListen.onPlayListen();// 点击播放按钮后给予监听
			} else {
				// A press on the slider arms dragging. A press anywhere else jumps the slider to
				// the finger and reports a finished change at once.
				isSlide = slideTouch(event);
				if(!isSlide){
					slidePosition = downPosition;
					lineViewChangedListen.onChangedListen(getCurrentPrecent());
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// isSlide keeps its value from the last ACTION_DOWN. Moves report onChangingListen,
			// and only the lift reports onChangedListen with the final fraction.
			if (isSlide) {
				slidePosition = downPosition;
				lineViewChangedListen.onChangingListen(getCurrentPrecent());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSlide) {
				lineViewChangedListen.onChangedListen(getCurrentPrecent());
			}
			break;
		}
		return true;
	}
	private int viewHight;
	private boolean slideTouch(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		// The horizontal hit box reaches one full slider width on each side of the center, which
		// is twice the bitmap's width.
		return (currentX > slidePosition - slideWidth && currentX < slidePosition + slideWidth && currentY > 0 && currentY < viewHight);
	}

	/**
	 * 点击播放按钮的事件是否被触摸到
	 */
	private boolean playTouch(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		// The play button's hit area extends half an offset past the icon's right edge.
		return (currentX > 0 && currentX < (playWidth + offset * 1.5) && currentY > 0 && currentY < viewHight);
	}

	/**
	 * 滑动或播放时，给handler发信息重绘视图
	 */
	public void setslidePosition(float precent, long current) {
		// Maps a fraction onto the track. For example, 0.5 with a 300-pixel track starting at 100
		// gives 250. The redraw goes through the handler so this can be called from the polling
		// thread.
		slidePosition = (int) (precent * linelength + lineStartPostion);
		videoTime = GuideDateUtils.guideMillisecondsToString(current);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 获取当前滑块所在位置比例
	 */
	public float getCurrentPrecent() {
		// Inverse of setslidePosition: 250 on that same track gives (250-100)/300 = 0.5.
		return (slidePosition - lineStartPostion) / (float) linelength;
	}

	/**
	 * 事件监听类
	 */
	public interface LineViewChangedListen {
		public void onChangedListen(float precent);

		public void onChangingListen(float precent);

		public void onPlayListen();
	}
}
