/*
 * Stand-in (stubs/): part of a small replacement for the kankan wheel widget, which no registry
 * serves. Written from this app's callers only.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
