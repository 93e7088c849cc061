/*
 * Supplies wheel items for an integer range, where index i shows the text of minValue + i.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 整数滚轮: the items are minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 5 to 9 gives 5 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index 2 of the range 5 to 9 shows "7".
			return String.valueOf(minValue + index);
		}
		return null;
	}
}
