/*
 * Stand-in (stubs/): a small replacement for the kankan wheel widget, which no registry serves.
 * Written from this app's callers only: it shows the items around the current one, changes the
 * current item by a vertical drag, wraps when cyclic, and tells its listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private float lastTouchY;
	private float downY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		rebuildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item; a cyclic wheel wraps it, another ignores one out of range.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * The same as setCurrentItem(index): this wheel does not animate.
	 */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	/**
	 * Ends a drag in progress, as if the finger had been lifted.
	 */
	public void stopScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The item shown in row, counted from the top, or -1 for an empty row.
	 */
	private int itemAtRow(int row) {
		int count = getItemsCount();
		int index = currentItem + row - visibleItems / 2;
		if (cyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void rebuildItems() {
		removeAllViews();
		for (int row = 0; row < visibleItems; row++) {
			int index = itemAtRow(row);
			View item = index >= 0 ? viewAdapter.getItem(index, null, this) : null;
			if (item == null) {
				item = new TextView(getContext());
			}
			item.setAlpha(row == visibleItems / 2 ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	private float rowHeight() {
		return Math.max(1f, getHeight() / (float) Math.max(1, visibleItems));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastTouchY = event.getY();
			scrolling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) >= rowHeight() / 2) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				// Dragging up by one row brings the next item to the centre.
				int steps = (int) ((lastTouchY - event.getY()) / rowHeight());
				if (steps != 0) {
					lastTouchY -= steps * rowHeight();
					setCurrentItem(currentItem + steps);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The drag ends on the last whole row passed, with no fling or settling glide; the
			// kankan wheel keeps scrolling after a fling and then centres the nearest item.
			if (scrolling) {
				stopScrolling();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int index = itemAtRow(Math.min(visibleItems - 1, (int) (event.getY() / rowHeight())));
				if (index >= 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			return true;
		}
		return false;
	}
}
