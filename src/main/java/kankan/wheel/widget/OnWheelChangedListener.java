package kankan.wheel.widget;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * Called after the current item of the wheel has changed.
	 *
	 * @param wheel
	 *            the wheel whose item changed
	 * @param oldValue
	 *            the index of the previous current item
	 * @param newValue
	 *            the index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
