/*
 * Runs a daemon worker thread with its own Looper and passes each integer sent through its Handler
 * to onReceiveMessage on that thread. start() must come before getHandler() or sendMessage();
 * getHandler() then blocks until run() has built the handler.
 */
package kankan.wheel.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RunInOtherThread {
	private LooperThread localThread = new LooperThread();

	/**
	 * Once started, waits until the worker's run() has created the handler; null before start().
	 */
	public Handler getHandler() {
		return localThread.getHandler();
	}

	public void start() {
		localThread.setDaemon(true);
		localThread.start();
	}

	/**
	 * Acts only while the worker is alive; with dropThread true, getThread() returns null
	 * afterwards.
	 */
	public void quit(boolean dropThread) {
		if (localThread != null) {
			if (localThread.isAlive()) {
				localThread.getHandler().getLooper().quit();
				localThread.interrupt();
				System.out.println("status = " + localThread.isInterrupted());
				try {
					localThread.join();
				} catch (InterruptedException e) {
					System.out.println("join = " + e.getMessage());
					e.printStackTrace();
				}
				if (dropThread) {
					localThread = null;
				}
			}
		}
	}

	public void sendMessage(int message) {
		getHandler().sendEmptyMessage(message);
	}

	public Thread getThread() {
		return localThread;
	}

	/**
	 * Called on the worker thread for each message; override it to handle them.
	 */
	public void onReceiveMessage(int message) {
	}

	private class LooperThread extends Thread {
		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();
			// Created after Looper.prepare(), so it binds to this thread's looper.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					onReceiveMessage(message.what);
				}
			};
			synchronized (this) {
				// wakes a getHandler() waiting since start()
				notifyAll();
			}
			Looper.loop();
		}

		synchronized Handler getHandler() {
			// A caller right after start() waits for run() to create the handler.
			while (mHandler == null && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, so null may be returned.
					break;
				}
			}
			return mHandler;
		}

		private Handler mHandler;
	}
}
