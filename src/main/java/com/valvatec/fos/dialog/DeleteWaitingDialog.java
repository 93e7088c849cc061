package com.valvatec.fos.dialog;

import android.content.Context;

import com.valvatec.fos.R;

/**
 * Shown while files are being deleted on the device; the caller dismisses it.
 */
public class DeleteWaitingDialog extends BaseDialog {

	public DeleteWaitingDialog(Context context) {
		super(context, R.style.dialog_bg_transparent, R.layout.dialog_delete_waiting);
		setAlpha(1);
		setCancelable(false);
	}
}
