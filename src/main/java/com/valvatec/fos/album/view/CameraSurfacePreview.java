/*
 * Shows a live camera preview on this view's surface and takes JPEG pictures. The surface
 * callbacks drive the camera's lifetime. Creation opens the camera, binds the preview to the
 * holder and applies the parameters. A size change starts an autofocus pass whose success
 * reapplies them. Destruction stops and releases the camera. takePicture needs mCamera, so it
 * works only between creation and destruction.
 */
package com.valvatec.fos.album.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 自定义相机拍照类
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Parameters mParameters;

	@SuppressWarnings("deprecation")
	public CameraSurfacePreview(Context context) {
		super(context);
		mHolder = getHolder();
		// 设置监听函数
		mHolder.addCallback(this);
		// 设置类型
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	// 初始化摄像头，设置camera的参数
	private void initCamera() {
		// The parameters are read back from the camera, so every other setting stays as the camera
		// reports it and only the picture format and focus mode are overwritten.
		mParameters = mCamera.getParameters();

		mParameters.setPictureFormat(ImageFormat.JPEG);

		// 设置焦点类别
		mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		mCamera.setParameters(mParameters);
		// 启动预览
		mCamera.startPreview();
		mCamera.setPreviewCallback(null);
		mCamera.cancelAutoFocus();
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(sh);//通过SurfaceView显示取景画面
			initCamera();
		} catch (IOException ioexception) {

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
		//初始化参数
		mCamera.autoFocus(new AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();//实现相机的参数初始化
				}
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		// 释放摄像头资源
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing the field lets the next surfaceCreated open a fresh camera, and a repeated
			// destroy skips a second release.
			mCamera = null;
		}
	}

	/**
	 * 拍摄图片
	 */
	public void takePicture(PictureCallback mPictureCallback){
		// Only the JPEG callback is passed; the shutter and raw callbacks are null.
		mCamera.takePicture(null, null, mPictureCallback);
	}
}
