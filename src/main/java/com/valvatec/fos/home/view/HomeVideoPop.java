/*
 * Displays an elapsed recording clock in a small translucent popup, with an indicator image that
 * blinks on and off each second. startTime starts a Timer whose task only posts a message.
 * mHandler then shows the time formatted by GuideDateUtils and adds 1000 ms to mRcordTime. endTime
 * stops the ticking and resets the count for the next recording.
 */
package com.valvatec.fos.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvatec.fos.R;
import com.valvatec.fos.utils.GuideDateUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制的时间
 */
@SuppressLint("ViewConstructor")
public class HomeVideoPop extends PopupWindow {

	private Timer myTimer;
	private long mRcordTime;
	private final View contentView;
	private final TextView videoTimeText;
	private final ImageView videoImage;
	/**
	 * The limit is in seconds, but the task compares it with milliseconds. Ticks stop being posted
	 * after 7,200,000 ms, while the Timer keeps running until endTime.
	 */
	private static final int MAX_TIME = 7200;
	private RecordTimerTask recordTimerTask;

	public HomeVideoPop( Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.home_video_popview, null);
		setContentView(contentView);
		videoImage = contentView.findViewById(R.id.vide_image);
		videoTimeText = contentView.findViewById(R.id.video_time_text);
		setWidth(context.getResources().getDimensionPixelOffset(R.dimen.video_pop_width));
		setHeight(context.getResources().getDimensionPixelOffset(R.dimen.video_pop_height));
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(0x55000000));
	}

	public void startTime() {
		myTimer = new Timer();
		recordTimerTask = new RecordTimerTask();
		// The first tick comes after 200 ms and then one each second, all on the Timer's own
		// thread.
		myTimer.schedule(recordTimerTask, 200, 1000);
	}

	public void endTime() {
		if (myTimer != null) {
			// Drops queued ticks and zeroes the count, so the next startTime shows the clock from
			// 0.
			mHandler.removeMessages(0);
			mRcordTime = 0;
			myTimer.cancel();
		}
	}

	private class RecordTimerTask extends TimerTask {
		public void run() {
			if (mRcordTime <= MAX_TIME * 1000) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The image is visible on even seconds and hidden on odd ones: 0 ms shows it, 1000 ms
			// hides it and 2000 ms shows it again.
			if (mRcordTime % 2000 == 0) {
				videoImage.setVisibility(View.VISIBLE);
			} else {
				videoImage.setVisibility(View.INVISIBLE);
			}
			// 显示
			String time = GuideDateUtils.guideMillisecondsToString(mRcordTime);
			videoTimeText.setText(time);
			mRcordTime = mRcordTime + 1000;
		}
	};
}
