package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel library: told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
