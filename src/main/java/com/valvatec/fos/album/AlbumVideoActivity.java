/*
 * Plays one video file, whose path comes from the "video_file_name" intent extra, on a SurfaceView
 * driven by MediaPlayerView, with a LineViewVideo progress line placed in a frame layout. The
 * progress line reports play taps and drag progress back through the listener callbacks, which
 * pause, restart, resume or seek the player. Single taps pass through a GestureDetector and toggle
 * the title bar. The title is hidden after init, shown on pause, and hidden again two seconds
 * after a resume by way of hideHandler. The back image and the back key both call setFlag(false)
 * on the player before the screen closes.
 */
package com.valvatec.fos.album;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.album.view.LineViewVideo;
import com.valvatec.fos.album.view.MediaPlayerView;

import java.io.File;

/**
 * 视频播放界面
 */
public class AlbumVideoActivity extends BaseActivity implements LineViewVideo.LineViewChangedListen, View.OnTouchListener{
	private MediaPlayerView mMediaPlayerView;
	private LineViewVideo lineViewVideo;
	private String filePath;
	/**
	 * Only the single-tap toggle reads and writes this flag; setShow, hideTitle and the playback
	 * callbacks change the title's visibility without updating it.
	 */
	private boolean isTitleHidden = true;
	private GestureDetector mGestureDetector;
	private FrameLayout lineViewVideoFrameLayout;
	private RelativeLayout titleLayout;
	/**
	 * Any message hides the title bar. delayHideTitle sends one two seconds later, and each call queues
	 * its own hide without cancelling earlier ones; setShow cancels those still waiting.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			titleLayout.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_play);
	}

	@SuppressLint({ "SdCardPath", "NewApi" })
	@Override
	protected void init() {
		filePath = getIntent().getStringExtra("video_file_name");
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		lineViewVideoFrameLayout = findViewById(R.id.line_frame_layout);
		// The line view is built before the player because the player takes it in its constructor;
		// the video length is read from the player and handed back to the line afterwards.
		lineViewVideo = new LineViewVideo(this);
		
		SurfaceView surfaceView = findViewById(R.id.video_surfaceView);
		mMediaPlayerView = new MediaPlayerView(this,surfaceView,lineViewVideo,filePath);
		lineViewVideo.setOnchangedListen(this);
		lineViewVideo.setVideoLenth(mMediaPlayerView.getVideoLength());
		lineViewVideoFrameLayout.addView(lineViewVideo);
		titleLayout = findViewById(R.id.title_layout);
		ImageView backImage = findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		TextView titleText = findViewById(R.id.title_text);
		// The title is the last path segment with ".mp4" removed, e.g. "/sdcard/clips/a.mp4"
		// splits to ["", "sdcard", "clips", "a.mp4"], giving "a".
		String[] pathParts = filePath.split(File.separator);
		if(pathParts != null && pathParts.length > 0){
			String fileName = pathParts[pathParts.length -1];
			fileName = fileName.replace(".mp4", "");
			fileName = fileName.replace("", "");
			titleText.setText(getTitleName(fileName));
		}
		// Starting hidden matches the initial value of isTitleHidden, so the first tap shows the
		// title.
		hideTitle();
	}
	
	private String getTitleName(String fileName){
		return fileName;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			// The flag is cleared before finishing, the same step the back key takes.
			mMediaPlayerView.setFlag(false);
			finish();
		}
		super.onClick(v);
	}
	
	public void setShow(){
		// The null token removes both the delayed runnable and any queued hide message, so a hide
		// scheduled before a pause cannot remove the title while the video is paused.
		hideHandler.removeCallbacksAndMessages(null);
		titleLayout.setVisibility(View.VISIBLE);
		lineViewVideoFrameLayout.setVisibility(View.VISIBLE);
	}
	public void delayHideTitle(){
		// The hide takes two steps: the runnable runs after 2000 ms and only then queues message
		// 0, which handleMessage turns into GONE.
		hideHandler.postDelayed(new Runnable() {
			public void run() {
				hideHandler.sendEmptyMessage(0);
			}
		}, 2*1000);
	}
	
	/**
	 * Only the title is hidden; the progress line frame keeps whatever visibility it had.
	 */
	public void hideTitle(){
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPlayListen() {
		// Playing pauses and shows the title and line; stopped after completion re-initialises and
		// plays from the start with the title hidden at once; paused resumes and hides the title
		// two seconds later.
		if(mMediaPlayerView.isPalying()){
			mMediaPlayerView.pause();
			setShow();
		} else {
			if (mMediaPlayerView.isComplete()) {
				mMediaPlayerView.initMediaPlay();
				mMediaPlayerView.play();
				hideTitle();
			} else {
				mMediaPlayerView.start();
				delayHideTitle();
			}
			
		}
		
	}

	@Override
	public void onChangedListen(float progress) {
		// A drag seeks only while playing; while paused the progress value is ignored here.
		if(mMediaPlayerView.isPalying()){
			mMediaPlayerView.mediaPlayerSeekTo(progress);
		}
	}

	@Override
	public void onChangingListen(float progress) {
		// Same rule as onChangedListen, so the player follows the drag live during playback.
		if(mMediaPlayerView.isPalying()){
			mMediaPlayerView.mediaPlayerSeekTo(progress);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the gesture detector through here.
		return mGestureDetector.onTouchEvent(event);
	}

	class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// isTitleHidden starts true, as init hides the title, so
			// the first tap shows both the title and the progress line and the next hides the title.
			if (isTitleHidden) {
				setShow();
				isTitleHidden = false;
			} else {
				hideTitle();
				isTitleHidden = true;
			}
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds the same detector, so a view using this listener gets the same tap toggle.
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The flag is cleared and the key then falls through to the default handling.
			mMediaPlayerView.setFlag(false);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
