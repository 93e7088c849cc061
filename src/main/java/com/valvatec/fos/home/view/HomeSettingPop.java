/*
 * Shows a narrow vertical popup toolbar with brightness, contrast, shutter and scene buttons plus
 * a close button, and passes each tap to an optional IHomePop listener. A tap first swaps the
 * button images through setViewSelectStatus so that only the tapped button shows its pressed
 * drawable, and then calls the listener. Brightness and contrast stay highlighted until another
 * button is tapped. Shutter and scene revert on their own after 1300 ms through a delayed message
 * to mHandler. The close button dismisses the popup before it notifies the listener.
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

import com.valvatec.fos.R;
import com.valvatec.fos.utils.ScreenUtils;

@SuppressLint("ViewConstructor")
public class HomeSettingPop extends PopupWindow implements View.OnClickListener {

	/**
	 * Optional receiver of button taps, set through setIHomePop. It may stay null, so every
	 * callback is guarded.
	 */
	private IHomePop iHomePop;
	private final View contentView;
	private final ImageView videSceneImage;
	private final ImageView videContrastImage;
	private final ImageView videBrightnessImage;
	private final ImageView videShutterImage;
	/**
	 * Message codes for mHandler. Each code clears the pressed image of one button.
	 */
	private static final int RESET_SHUTTER_IMAGE = 0;
	private static final int RESET_SCEEN_IMAGE = 1;
	
	public HomeSettingPop( Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.home_adjust_popview, null);
		setContentView(contentView);
		videContrastImage = contentView.findViewById(R.id.vide_contrast_image);
		videContrastImage.setOnClickListener(this);
		videBrightnessImage = contentView.findViewById(R.id.vide_brightness_image);
		videBrightnessImage.setOnClickListener(this);
		videShutterImage = contentView.findViewById(R.id.vide_shutter_image);
		videShutterImage.setOnClickListener(this);
		videSceneImage = contentView.findViewById(R.id.vide_scene_image);
		videSceneImage.setOnClickListener(this);
		ImageView deletImage = contentView.findViewById(R.id.vide_delete_image);
		deletImage.setOnClickListener(this);
		// The popup is 40 dp wide and as tall as the screen, so it forms a side strip. It is not
		// focusable and is not dismissed by touches outside it.
		setWidth(ScreenUtils.dip2px(40.0f));
		setHeight(ScreenUtils.getScreenHeight());
		setAnimationStyle(R.style.home_pop);
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(0xff0324c4));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
			case R.id.vide_brightness_image:
				setViewSelectStatus(id);
				if (iHomePop != null){
					iHomePop.brightnessClick();
				}
				break;
			case R.id.vide_contrast_image:
				setViewSelectStatus(id);
				if (iHomePop != null){
					iHomePop.contrastClick();
				}
				break;
			case R.id.vide_shutter_image:
				setViewSelectStatus(id);
				if (iHomePop != null){
					iHomePop.shutterClick();
				}
				// After 1300 ms the Runnable only queues RESET_SHUTTER_IMAGE. The shutter icon
				// shows as pressed for that time and then returns to normal, while the other icons
				// keep the images set above.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(HomeSettingPop.RESET_SHUTTER_IMAGE);
					}
				}, 1300);
				break;
			case R.id.vide_scene_image:
				setViewSelectStatus(id);
				if (iHomePop != null){
					iHomePop.sceneClick();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(HomeSettingPop.RESET_SCEEN_IMAGE);
					}
				}, 1300);
				break;
			// The popup is dismissed before the listener runs, so deletClick sees it already
			// closed.
			case R.id.vide_delete_image:
				dismiss();
				if (iHomePop != null){
					iHomePop.deletClick();
				}
				break;
		}
	}

	/**
	 * Sets all four images on each call, so exactly one button shows its pressed drawable. An id
	 * outside the four cases, such as the close button, changes nothing.
	 */
	private void setViewSelectStatus(int id) {
		switch (id) {
			case R.id.vide_brightness_image:
				videContrastImage.setImageResource(R.drawable.video_contrast);
				videBrightnessImage.setImageResource(R.drawable.video_brightness_press);
				videShutterImage.setImageResource(R.drawable.video_shutter);
				videSceneImage.setImageResource(R.drawable.video_scene);
				break;
			case R.id.vide_contrast_image:
				videContrastImage.setImageResource(R.drawable.video_contrast_press);
				videBrightnessImage.setImageResource(R.drawable.video_brightness);
				videShutterImage.setImageResource(R.drawable.video_shutter);
				videSceneImage.setImageResource(R.drawable.video_scene);
				break;
			case R.id.vide_shutter_image:
				videContrastImage.setImageResource(R.drawable.video_contrast);
				videBrightnessImage.setImageResource(R.drawable.video_brightness);
				videShutterImage.setImageResource(R.drawable.video_shutter_press);
				videSceneImage.setImageResource(R.drawable.video_scene);
				break;
			case R.id.vide_scene_image:
				videContrastImage.setImageResource(R.drawable.video_contrast);
				videBrightnessImage.setImageResource(R.drawable.video_brightness);
				videShutterImage.setImageResource(R.drawable.video_shutter);
				videSceneImage.setImageResource(R.drawable.video_scene_press);
				break;
		}
	}

	/**
	 * Handles the delayed reset messages. Each message restores only the one image named by its
	 * code and leaves the other three as they are.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case RESET_SHUTTER_IMAGE:
					videShutterImage.setImageResource(R.drawable.video_shutter);
					break;
				case RESET_SCEEN_IMAGE:
					videSceneImage.setImageResource(R.drawable.video_scene);
					break;
			}
		}
	};
	
	public void setIHomePop(IHomePop iHomePop) {
		this.iHomePop = iHomePop;
	}

	/**
	 * Callbacks for the five buttons. They run after the button images are updated, except
	 * deletClick, which follows dismiss.
	 */
	public interface IHomePop{
		void contrastClick();
		void brightnessClick();
		void shutterClick();
		void sceneClick();
		void deletClick();
	}
}
