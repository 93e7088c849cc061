/*
 * Shows a short text tip in a fixed-size popup at the left edge, vertically centred and offset by
 * the tip_left dimension. The tip is dismissed 1500 ms after the latest call. Repeated calls reuse
 * the same window, replacing its text and restarting the countdown.
 */
package com.valvatec.fos.home.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.valvatec.fos.R;

public class TipPop extends PopupWindow {

	private Handler handler = new Handler();
	private final TextView contentView;
	private int xOffset;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public TipPop(Context context) {
		super(context);
		contentView = (TextView) LayoutInflater.from(context).inflate(R.layout.tip_popview, null);
		setContentView(contentView);
		setFocusable(false);
		setOutsideTouchable(false);
		xOffset = context.getResources().getDimensionPixelOffset(R.dimen.tip_left);
		int width = context.getResources().getDimensionPixelOffset(R.dimen.tip_width);
		int height = context.getResources().getDimensionPixelOffset(R.dimen.tip_height);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(context.getDrawable(R.drawable.tip_bg));
	}

	public void showTip(View anchorView, String tip) {
		// The popup is shown only when not already visible, so a new tip replaces the text in
		// place instead of opening the popup again.
		if (!isShowing()) {
			showAtLocation(anchorView, Gravity.CENTER_VERTICAL | Gravity.LEFT, xOffset, 0);
		}
		contentView.setText(tip);
		// Clears the pending dismiss from an earlier call, so each tip stays up for the full 1500
		// ms.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1500);
	}

}
