/*
 * Stand-in (stubs/): part of a small replacement for the kankan wheel widget, which no registry
 * serves. Written from this app's callers only.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items from an array, shown through toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}

	public int getItemsCount() {
		return items.length;
	}
}
