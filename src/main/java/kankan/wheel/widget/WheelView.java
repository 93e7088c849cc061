package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 滚轮组件: shows the adapter's items in a column with the current item in the middle. A vertical
 * drag moves the items, one item per item height, unless the wheel is locked.
 */
public class WheelView extends View {

	/** Items shown: the current one and two on each side */
	private static final int VISIBLE_ITEMS = 5;

	private static final int CENTER_COLOR = 0x3300A0FF;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private boolean drawCenter;
	private boolean isLock;

	/** Drag distance not yet turned into an item change, in pixels */
	private int scrollingOffset;
	private float lastTouchY;
	private int itemHeight;

	/** One cached item view per drawn row (VISIBLE_ITEMS plus one above and one below) */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint centerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPaint.setColor(CENTER_COLOR);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets the items. The current index is kept; the caller sets it again when the new adapter
	 * has fewer items.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = null;
		}
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item and tells the changing listeners. A cyclic wheel wraps an index
	 * outside the items; a plain one ignores it. The wheel moves at once, animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/**
	 * A cyclic wheel follows its last item with the first one.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Draws a band behind the current item.
	 */
	public void setDrawCenter(boolean drawCenter) {
		this.drawCenter = drawCenter;
		invalidate();
	}

	/**
	 * A locked wheel takes no touch scrolling; setCurrentItem still works.
	 */
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The item index shown 'shift' rows away from the current one, or -1 when there is none.
	 */
	private int indexAt(int shift) {
		int count = itemsCount();
		int index = currentItem + shift;
		if (isCyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/**
	 * Gets, measures and lays out the item view of one drawn row.
	 */
	private View itemView(int row, int index, int width) {
		View view = viewAdapter.getItem(index, itemViews[row], null);
		itemViews[row] = view;
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, width, view.getMeasuredHeight());
		}
		return view;
	}

	private int getItemHeight(int width) {
		if (itemHeight == 0 && itemsCount() > 0) {
			View view = itemView(0, 0, Math.max(width, 1));
			if (view != null) {
				itemHeight = view.getMeasuredHeight();
			}
		}
		return itemHeight > 0 ? itemHeight : getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getSuggestedMinimumWidth();
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = getItemHeight(width) * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (itemsCount() == 0 || width <= 0) {
			return;
		}
		int height = getItemHeight(width);
		int centerTop = (getHeight() - height) / 2;
		if (drawCenter) {
			canvas.drawRect(0, centerTop, getWidth(), centerTop + height, centerPaint);
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int shift = -half; shift <= half; shift++) {
			int index = indexAt(shift);
			if (index < 0) {
				continue;
			}
			View view = itemView(shift + half, index, width);
			if (view == null) {
				continue;
			}
			int top = centerTop + shift * height + scrollingOffset + (height - view.getMeasuredHeight()) / 2;
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isLock || !isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			scrollingOffset += dy;
			lastTouchY += dy;
			dragItems();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// the wheel settles on the item nearest the middle
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Turns each half item height of drag into a change of the current item: down shows earlier
	 * items, up later ones. A plain wheel stops at its first and last item.
	 */
	private void dragItems() {
		int height = getItemHeight(getWidth());
		if (height <= 0) {
			return;
		}
		int steps = 0;
		while (scrollingOffset - steps * height > height / 2) {
			steps++;
		}
		while (scrollingOffset - steps * height < -height / 2) {
			steps--;
		}
		int target = currentItem - steps;
		int count = itemsCount();
		if (!isCyclic && (target < 0 || target >= count)) {
			target = target < 0 ? 0 : count - 1;
			scrollingOffset = 0;
		} else {
			scrollingOffset -= steps * height;
		}
		if (target != currentItem) {
			int offset = scrollingOffset;
			setCurrentItem(target, false);
			scrollingOffset = offset;
		}
	}
}
