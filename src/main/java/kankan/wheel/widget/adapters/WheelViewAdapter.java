package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮适配器: the items a WheelView shows.
 */
public interface WheelViewAdapter {
	/**
	 * @return the number of items
	 */
	int getItemsCount();

	/**
	 * Gives the view of one item, reusing cachedView when it is not null.
	 *
	 * @return the item view, or null when index is outside the items
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
