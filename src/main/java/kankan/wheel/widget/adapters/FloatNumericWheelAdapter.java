package kankan.wheel.widget.adapters;

import android.content.Context;

import java.math.BigDecimal;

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
		// min to max inclusive, counted in the decimals the values stand for
		return decimal(maxValue).subtract(decimal(minValue)).divideToIntegralValue(decimal(floatGap)).intValue() + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the item range yield null.
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(decimal(minValue).add(decimal(floatGap).multiply(BigDecimal.valueOf(index))).floatValue());
		}
		return null;
	}

	private static BigDecimal decimal(float value) {
		return new BigDecimal(Float.toString(value));
	}
}
