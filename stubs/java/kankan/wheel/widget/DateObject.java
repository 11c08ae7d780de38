package kankan.wheel.widget;

/**
 * Stand-in for DateObject of the kankan wheel widget: one item of a date/time wheel. The last
 * argument tells the kind: 1 hour, 2 minute (three-argument form), 3 year, 4 month, 5 day
 * (four-argument form); -1 marks the unused parts. An hour, minute, month or day past its range
 * wraps around (hour 25 is 1, day 32 is 1), so a list counted on from any start stays valid.
 */
public class DateObject {
	private int year = -1;
	private int month = -1;
	private int day = -1;
	private int hour = -1;
	private int minute = -1;
	private String listItem;

	public DateObject(int hour, int minute, int kind) {
		if (kind == 1) {
			this.hour = wrap(hour, 0, 24);
			listItem = two(this.hour) + "时";
		} else {
			this.minute = wrap(minute, 0, 60);
			listItem = two(this.minute) + "分";
		}
	}

	public DateObject(int year, int month, int day, int kind) {
		if (kind == 3) {
			this.year = year;
			listItem = year + "年";
		} else if (kind == 4) {
			this.month = wrap(month, 1, 12);
			listItem = this.month + "月";
		} else {
			this.day = wrap(day, 1, 31);
			listItem = this.day + "日";
		}
	}

	private static int wrap(int value, int first, int count) {
		return ((value - first) % count + count) % count + first;
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	/** The text the wheel shows, e.g. "2024年", "3月", "09时". */
	public String getListItem() {
		return listItem;
	}
}
