package kankan.wheel.widget;

/**
 * Stand-in for OnWheelChangedListener of the kankan wheel widget (not served by any registry
 * reachable here): told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
