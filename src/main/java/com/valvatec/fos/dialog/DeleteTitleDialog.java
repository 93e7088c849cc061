/*
 * Confirmation dialog for deleting, built on BaseDialog with its own layout. The left text only
 * closes it, while the right text closes it and then notifies the hosting context through
 * DeleteDialogCallBack.
 */
package com.valvatec.fos.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvatec.fos.R;

/**
 * 删除确认窗口
 * 
 */

public class DeleteTitleDialog extends BaseDialog implements View.OnClickListener {

	private DeleteDialogCallBack mCallBack;

	private TextView mLeftTextView;
	private TextView mRightTextView;

	public DeleteTitleDialog(Context context) {
		super(context, R.style.dialog_bg_transparent, R.layout.dialog_delete_title);

		// The context must implement DeleteDialogCallBack, or this cast throws ClassCastException
		// at construction.
		mCallBack = (DeleteDialogCallBack) context;

		setAlpha(1);

	}

	@Override
	public void initView() {
		super.initView();

		mLeftTextView = view.findViewById(R.id.left_text);
		mLeftTextView.setOnClickListener(this);

		mRightTextView = view.findViewById(R.id.right_text);
		mRightTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			dismiss();
			break;
		case R.id.right_text:
			// The dialog is dismissed before the host is told to delete.
			dismiss();

			mCallBack.deleteDialogCallback();
			break;
		}
	}

	/**
	 * 点击确认按钮后的回调，由传入的Context实现。
	 * 
	 */
	public interface DeleteDialogCallBack {
		void deleteDialogCallback();
	}
}
