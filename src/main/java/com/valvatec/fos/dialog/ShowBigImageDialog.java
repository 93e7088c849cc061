/*
 * Image viewer dialog that shows either a ready bitmap or a local file loaded through Universal
 * Image Loader, and closes when the image is tapped. The ImageView is found only in initView,
 * which BaseDialog calls from onCreate, so both setbitmap overloads need the dialog to have been
 * created first.
 */
package com.valvatec.fos.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.valvatec.fos.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 显示大图的dialog，点击图片关闭
 */

public class ShowBigImageDialog extends BaseDialog {
	
	private ImageView imageView;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader;

	public ShowBigImageDialog(Context context) {
		super(context, R.style.dialog_bg_transparent, R.layout.dialog_show_image);
		
		setAlpha(1);
		
		// The library's shared singleton must already be initialised with a configuration before
		// displayImage is called.
		mImageLoader = ImageLoader.getInstance();
		// 不缓存，使用RGB_565以减少内存占用
		mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(20).build();
	}
	
	public void setbitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
	
	public void setbitmap(String url) {
		imageView.setImageBitmap(null);
		mImageLoader.displayImage("file://" + url, imageView, mDisplayImageOptions);
	}

	@Override
	public void initView() {
		
		// Overrides without calling super, because the base wiring applies only to the shared
		// layout.
		imageView = view.findViewById(R.id.dialog_show_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
