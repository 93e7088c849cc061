/*
 * Plays a video file into a SurfaceView and keeps a LineViewVideo progress bar in step. Playback
 * follows the surface. Creation builds the MediaPlayer if needed, resets it, attaches the
 * listeners and starts playing. Destruction stops the polling thread and releases the player.
 * While playing, a background thread reads the position and pushes a fraction and a time to the
 * bar. Completion pins the bar at the end and notifies the hosting activity, which must be an
 * AlbumVideoActivity because the context is cast to it.
 */
package com.valvatec.fos.album.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvatec.fos.album.AlbumVideoActivity;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放类
 */
@SuppressLint("NewApi")
public class MediaPlayerView implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener,
		SurfaceHolder.Callback {
	private MediaPlayer mediaPlayer; // 媒体播放器
	private SurfaceHolder surfaceHolder; // //SurfaceHolder控制SurfaceView
	private LineViewVideo lineView;
	private long videoLength;// 视频总长度
	private float currentPrecent;
	/**
	 * Written from UI callbacks and read by the polling thread, so it is volatile. False makes the
	 * thread's loop end.
	 */
	private volatile boolean flag;// 解锁灯，是否在更新线程，预防插入多次
	private MediaPlayThread mediaViewThread;
	private boolean isComplete;
	private String videoPath;
	private AlbumVideoActivity albumVideoActivity;

	public boolean isComplete() {
		return isComplete;
	}

	public MediaPlayerView(Context context, SurfaceView surfaceView, LineViewVideo lineView, String videoPath) {
		super();
		this.albumVideoActivity = (AlbumVideoActivity) context;
		this.lineView = lineView;
		this.surfaceHolder = surfaceView.getHolder(); // 取得holder
		this.surfaceHolder.addCallback(this); // holder加入回调接口
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		currentPrecent = 0;
		// If the file is absent, videoPath stays null and getVideoLength returns 0.
		if (new File(videoPath).exists()) {
			this.videoPath = videoPath;
		}
		initMediaInfo();
	}

	/**
	 * 获得视频的信息
	 */
	private void initMediaInfo() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		videoLength = getVideoLength(videoPath);
	}

	/*
	 * SurfaceHolder被修改的时候回调
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

	}

	/*
	 * SurfaceHolder被创建的时候回调
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			// a player released when the surface went away is made again
			initMediaInfo();
			initMediaPlay();
			// play sets this back to true only after start succeeds, so if play fails, no polling
			// loop runs.
			flag = false;
			play();
		} catch (Exception e) {

		}
	}

	/*
	 * SurfaceHolder被销毁的时候回调
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		if (mediaViewThread != null) {
			mediaViewThread.interrupt();
		}
		// The interrupt only wakes the thread from its sleep. Clearing flag is what ends its loop.
		flag = false;
		mediaViewThread = null;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void initMediaPlay() {
		// reset returns the player to its idle state, so the setDataSource call in play is
		// accepted even if the player was used before.
		mediaPlayer.reset();
		mediaPlayer.setDisplay(surfaceHolder); // 指定需要播放的影音在SurfaceView上显示
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// //设置媒体流类型
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@SuppressLint("SdCardPath")
	public void play() {
		try {
			lineView.setPlaying(true);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepare();// 缓冲
			mediaPlayer.start();// 开始播放
			// Set only after start, so the new thread's loop runs only once playback has begun.
			flag = true;
			isComplete = false;
			mediaViewThread = new MediaPlayThread();
			mediaViewThread.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void pause() {
		mediaPlayer.pause();
		lineView.setPlaying(false);
	}

	public void start() {
		mediaPlayer.start();
		lineView.setPlaying(true);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int videoWidth = mp.getVideoWidth(); // 取得视频的宽度和高度
		int videoHeight = mp.getVideoHeight();
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		albumVideoActivity.setShow();
		isComplete = true;
		// Pins the bar at the full fraction and full length, so it ends exactly at the end even if
		// the last poll stopped short.
		currentPrecent = 1;
		lineView.setslidePosition(currentPrecent, videoLength);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The fraction comes from position over duration; the buffering percent argument is not
		// used.
		currentPrecent = (float) mp.getCurrentPosition() / mp.getDuration();
	}

	public float getCurrentPrecent() {
		return currentPrecent;
	}

	public void setCurrentPrecent(float currentPrecent) {
		this.currentPrecent = currentPrecent;
	}

	public boolean isPalying() {
		return mediaPlayer.isPlaying();
	}

	public void mediaPlayerSeekTo(float precent) {
		// For example, 0.25 of a 200000 ms duration seeks to 50000 ms.
		mediaPlayer.seekTo((int) (precent * mediaPlayer.getDuration()));
	}

	public long getVideoLength() {
		return videoLength;
	}

	/*
	 * 更新功能类
	 */
	class MediaPlayThread extends Thread {
		public void run() {
			// The 100 ms sleep happens only after a position is pushed. While paused, or while the
			// position is 0, the loop re-checks without waiting.
			while (flag) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					int current = mediaPlayer.getCurrentPosition();
					if (current > 0) {
						// A position at or past the stored length is clamped. For example, 5100 ms
						// of a 5000 ms video gives fraction 1 and time 5000.
						if (current >= videoLength) {
							currentPrecent = 1;
							current = (int) videoLength;
						} else {
							currentPrecent = (current / (float) videoLength);
						}
						lineView.setslidePosition(currentPrecent, current);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// The loop does not end on interruption; it continues until flag is
							// false.
							isInterrupted();
						}
					}
				}
			}
		}
	}

	/**
	 * 获得视频文件的长度
	 */
	private long getVideoLength(String inputFile) {
		// a missing file (null path) has no length
		if (inputFile == null) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(inputFile);
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// The duration metadata is a string of milliseconds. If it is absent, the length is 0.
		return duration != null ? Long.parseLong(duration) : 0;
	}
}
