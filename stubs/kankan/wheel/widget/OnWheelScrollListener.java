/*
 * Stand-in (stubs/): part of a small replacement for the kankan wheel widget, which no registry
 * serves. Written from this app's callers only.
 */
package kankan.wheel.widget;

/**
 * Told when a drag on a wheel starts and when it ends.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
