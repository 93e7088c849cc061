/*
 * Warning dialog that offers to open the system Wi-Fi settings. Every way of leaving it ends in
 * the host context's dialogLeftClick: the left text, the right text after it starts the settings
 * screen, and a cancel by back key or outside touch. The host can therefore react the same way
 * whichever path the user took.
 */
package com.valvatec.fos.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.valvatec.fos.R;

/**
 * Home页面警告窗口
 * 
 */

public class HomeTitleDialog extends BaseDialog implements View.OnClickListener {

	private HomeDialogCallBack mCallBack;
	/**
	 * Kept so the click handler can start the settings activity.
	 */
	private Context context;
	private TextView mLeftTextView;
	private TextView mRightTextView;

	public HomeTitleDialog(Context context) {
		super(context, R.style.dialog_bg_transparent, R.layout.dialog_home_title);
		this.context = context;
		// The context must implement HomeDialogCallBack, or this cast throws ClassCastException at
		// construction.
		mCallBack = (HomeDialogCallBack) context;

		setAlpha(1);

	}

	@Override
	public void initView() {
		super.initView();

		mLeftTextView = view.findViewById(R.id.left_text);
		mLeftTextView.setOnClickListener(this);

		mRightTextView = view.findViewById(R.id.right_text);
		mRightTextView.setOnClickListener(this);
		
		// dismiss() from the buttons does not fire this listener, so the callback runs once per
		// path; only a cancel, such as the back key, reaches here.
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mCallBack.dialogLeftClick();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			dismiss();
			mCallBack.dialogLeftClick();
			break;
		case R.id.right_text:
			// After dismissing, API levels above GINGERBREAD_MR1 open the Wi-Fi page directly, and
			// older ones open the general wireless settings.
			dismiss();
			// 跳转到系统的连接wifi设置页面
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				// 3.0以上打开wifi设置界面
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				context.startActivity(intent);
			}
			mCallBack.dialogLeftClick();
			break;
		}
	}

	/**
	 * 对话框关闭后的回调，由传入的Context实现。
	 * 
	 */
	public interface HomeDialogCallBack {
		void dialogLeftClick();
	}
}
