package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 数字滚轮
 */
public class FloatNumericWheelAdapter extends AbstractWheelTextAdapter {

	private float minValue; // 最小值
	private float maxValue; // 最大值

	private float floatGap; // 步长

	/**
	 * 构造.
	 *
	 * @param context
	 *            The current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param floatGap
	 *            the step between two items
	 */
	public FloatNumericWheelAdapter(Context context, float minValue, float maxValue, float floatGap) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.floatGap = floatGap;
	}

	@Override
	public int getItemsCount() {
		// Truncates, so maxValue itself is never an item: min 0, max 1, gap 0.25 gives 4 items,
		// 0.0 to 0.75.
		return (int) ((maxValue - minValue) / floatGap);
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the item range yield null.
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index * floatGap);
		}
		return null;
	}
}
