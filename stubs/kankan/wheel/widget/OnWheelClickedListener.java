/*
 * Stand-in (stubs/): part of a small replacement for the kankan wheel widget, which no registry
 * serves. Written from this app's callers only.
 */
package kankan.wheel.widget;

/**
 * Told when an item of a wheel is tapped; the listener decides whether it becomes current.
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
