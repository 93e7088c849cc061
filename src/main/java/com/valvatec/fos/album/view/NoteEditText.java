/*
 * Draws an edit box as ruled notepaper: blue lines one text line apart beneath the text, enough to
 * fill the view and at least ten.
 */
package com.valvatec.fos.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valvatec.fos.R;

/**
 * 备忘录编辑框
 * 
 */
public class NoteEditText extends EditText{

	private Context context;
	private Paint paint;
	public NoteEditText(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}
	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}
	
	private void initPaint(){
		int blueColor = context.getResources().getColor(R.color.main_blue_qian);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(blueColor);// 设置画笔颜色
		paint.setStrokeWidth(4f);// 设置画笔宽度
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int line = getLineHeight();
		// 至少画10条线
		int count = height / line + 1;

		if (10 >= count) {
			count = 10;
		}
		// Starts at the top compound padding, so each line is drawn one line height below the
		// previous one, under its row of text.
		int baseline = getCompoundPaddingTop();
		for (int i = 0; i < count; i++) {
			baseline += line;
			canvas.drawLine(0, baseline, getRight(), baseline, paint);
			canvas.save();
		}
		// The lines are drawn before the text so the text paints over them.
		super.onDraw(canvas);
		canvas.restore();
	}
}
