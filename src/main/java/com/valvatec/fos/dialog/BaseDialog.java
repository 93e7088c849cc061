/*
 * Wraps Android's Dialog so a screen can show either its own layout or the shared two-button base
 * layout, with common window styling. The constructors only record the context, the layout id and
 * the click listener. The view is inflated later in onCreate, which then applies transparency,
 * dimming and an optional animation before calling initView. Alpha and animation must therefore be
 * set before the dialog is first created, while the text setters and the subclasses' initView rely
 * on the view field that onCreate fills.
 */
package com.valvatec.fos.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvatec.fos.R;

@SuppressLint("InflateParams")
public class BaseDialog extends Dialog {

	/**
	 * Kept so onCreate can inflate the layout, since no view exists yet when the constructors run.
	 */
	private Context context;
	/**
	 * Root of the inflated layout; it is null until onCreate runs, so every findViewById below
	 * needs the dialog to have been created.
	 */
	public View view;
	/**
	 * Window animation resource; 0 means no animation and no explicit dim flag.
	 */
	private int style;
	/**
	 * -1 marks "not set" and makes onCreate use the default alpha 0.9 with dim amount 0.7.
	 */
	private float alpha = -1;
	// 自定义布局
	private int layoutId;
	// 监听接口
	private CommonInterface comminterface;

	/**
	 * 创建一个警告窗口
	 * 
	 * @param context
	 */
	public BaseDialog(Context context) {
		super(context);
		init(context, 0, null);
	}

	/**
	 * 创建一个警告窗口
	 * 
	 * @param context
	 * @param themeResId
	 *            窗口的主题风格对象
	 */
	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context, 0, null);
	}

	/**
	 * 带自定义布局的dialog
	 * 
	 * @param context
	 * @param themeResId
	 *            窗口的主题风格
	 * @param layoutId
	 *            自定义布局
	 */
	public BaseDialog(Context context, int themeResId, int layoutId) {
		super(context, themeResId);
		init(context, layoutId, null);
	}

	/**
	 * 带自定义布局和监听接口的dialog
	 * 
	 * @param context
	 * @param themeResId
	 *            窗口的主题风格
	 * @param layoutId
	 *            自定义布局
	 * @param comminterface
	 *            dialog基础布局的监听接口
	 */
	public BaseDialog(Context context, int themeResId, int layoutId,
			CommonInterface comminterface) {
		super(context, themeResId);
		init(context, layoutId, comminterface);
	}

	/**
	 * 带监听接口的基础布局dialog
	 * 
	 * @param context
	 * @param themeResId
	 *            窗口的主题风格
	 * @param comminterface
	 *            dialog基础布局的监听接口
	 */
	public BaseDialog(Context context, int themeResId,
			CommonInterface comminterface) {
		super(context, themeResId);
		init(context, 0, comminterface);
	}

	/**
	 * 初始化方法
	 * 
	 * @param context
	 * @param layoutId
	 * @param comminterface
	 */
	private void init(Context context, int layoutId,
			CommonInterface comminterface) {
		this.context = context;
		this.layoutId = layoutId;
		this.comminterface = comminterface;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A nonzero layoutId selects the caller's layout; 0 falls back to the shared base layout,
		// whose buttons initView wires up.
		if (layoutId != 0) {
			// 如果有自定义的布局
			view = LayoutInflater.from(context).inflate(layoutId, null);
			this.setContentView(view);
		} else {// 没有
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_base, null);
			this.setContentView(view);
		}
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An explicit alpha, such as the setAlpha(1) the subclasses use, gives a fully opaque
		// window with dim amount 1.0; otherwise the window uses 0.9 and 0.7.
		if (alpha != -1) {
			lp.alpha = alpha; // 透明度
			lp.dimAmount = 1.0F;
		} else {
			lp.alpha = 0.9F;
			lp.dimAmount = 0.7F;
		}
		// 背景变暗并设置窗口动画
		if (style != 0) {

			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setWindowAnimations(style);
		}
		// Runs last so that overrides can rely on view already being set.
		initView();
	}

	public void initView() {
		// Only the base layout has dialog_left and dialog_right, and the listener passed to the
		// constructor receives their clicks.
		if (layoutId == 0) {
			// 左按钮
			TextView leftBtn = view.findViewById(R.id.dialog_left);
			leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					comminterface.leftBtOnClick();
				}
			});
			// 右按钮
			TextView rightBtn = view.findViewById(R.id.dialog_right);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					comminterface.rightBtOnClick();
				}
			});
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Like the other text setters, this looks ids up in view, so it works only after onCreate
		// and only for layouts that contain that id.
		TextView title = view.findViewById(R.id.dialog_title);
		title.setText(titleId);
	}

	public void setTitle(String title) {
		TextView title2 = view.findViewById(R.id.dialog_title);
		title2.setText(title);
	}

	public void setMessage(String content) {
		TextView message = view.findViewById(R.id.dialog_message);
		message.setText(content);
	}
	
	public void setMessage(int messageId) {
		TextView message = view.findViewById(R.id.dialog_message);
		message.setText(messageId);
	}

	public void setleftText(String leftText) {
		TextView left = view.findViewById(R.id.dialog_left);
		left.setText(leftText);
	}

	public void setleftText(int leftText) {
		TextView left = view.findViewById(R.id.dialog_left);
		left.setText(leftText);
	}

	public void setRightText(String rightText) {
		TextView right = view.findViewById(R.id.dialog_right);
		right.setText(rightText);
	}

	public void setRightText(int rightText) {
		TextView right = view.findViewById(R.id.dialog_right);
		right.setText(rightText);
	}

	/**
	 * 设置窗口的动画
	 * 
	 * @param style
	 */
	public void setAnimation(int style) {
		// Read only in onCreate, so it must be set before the dialog is first shown.
		this.style = style;
	}

	/**
	 * 透明度
	 * 
	 * @param al
	 *            透明度 0-1
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 自定义宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setWidthHight(int width, int height) {
		// Applied to the window at once, unlike alpha and style; width and height are passed
		// straight through as window layout values.
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = width;
		layoutParams.height = height;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * 自定义dialog窗口的位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setPostion(int x, int y) {
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// With centre gravity, x and y act as offsets from the centre of the screen rather than as
		// absolute coordinates.
		window.setGravity(Gravity.CENTER);// 此处可以设置dialog显示的位置
		lp.x = x;
		lp.y = y;
		window.setAttributes(lp);
	}

	/**
	 * Receives the clicks from the base layout's left and right buttons.
	 */
	public interface CommonInterface {
		public void leftBtOnClick();

		public void rightBtOnClick();
	}
}
