package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本滚轮适配器: each item is a TextView holding getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Default text colour */
	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	/** Default text size, in sp */
	private static final int DEFAULT_TEXT_SIZE = 24;

	private Context context;

	private int textColor = DEFAULT_TEXT_COLOR;

	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @param textSize
	 *            the item text size, in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : null;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		configureTextView(view);
		return view;
	}

	/**
	 * Styles an item view; subclasses may change it further after calling this.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}
}
