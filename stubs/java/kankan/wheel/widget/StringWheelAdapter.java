package kankan.wheel.widget;

import java.util.ArrayList;

/**
 * Stand-in for StringWheelAdapter of the kankan wheel widget: the items of a WheelView, the first
 * length entries of a list of DateObjects (all of them if the list is shorter). The list is read
 * as it stands whenever the wheel asks.
 */
public class StringWheelAdapter {
	private final ArrayList<DateObject> list;
	private final int length;

	public StringWheelAdapter(ArrayList<DateObject> list, int length) {
		this.list = list;
		this.length = length;
	}

	public int getItemsCount() {
		return Math.min(length, list.size());
	}

	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? list.get(index).getListItem() : null;
	}
}
