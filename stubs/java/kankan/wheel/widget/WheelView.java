package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WheelView of the kankan wheel widget (not served by any registry reachable here):
 * a vertical wheel that shows visibleItems items of its StringWheelAdapter around the current
 * one (marked by a band), moves one item per item height dragged, or to the row tapped, wraps
 * around when cyclic, and tells its OnWheelChangedListeners of each change of the current item.
 */
public class WheelView extends View {
	private StringWheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final int touchSlop;
	/** How far the items are dragged down from their rest place, under half an item height. */
	private float offset;
	private float downY;
	private float lastY;
	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		bandPaint.setColor(0x3355AAEE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTextSize(int px) {
		textPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	/** The current item stays, moved onto the last item if the new adapter has fewer. */
	public void setAdapter(StringWheelAdapter adapter) {
		this.adapter = adapter;
		int count = itemsCount();
		if (currentItem >= count) currentItem = Math.max(0, count - 1);
		requestLayout();
		invalidate();
	}

	public StringWheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range: wraps around on a cyclic wheel, else ignored. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) return;
		if (index < 0 || index >= count) {
			if (!cyclic) return;
			index = (index % count + count) % count;
		}
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return (int) (textPaint.getTextSize() * 2);
	}

	private boolean canMove(int step) {
		int target = currentItem + step;
		return cyclic ? itemsCount() > 1 : target >= 0 && target < itemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) width = Math.max(width, (int) textPaint.measureText(item));
		}
		width += itemHeight() + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, bandPaint);
		int count = itemsCount();
		if (count == 0) return;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) continue;
				index = (index % count + count) % count;
			}
			String item = adapter.getItem(index);
			if (item == null) continue;
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(item, getWidth() / 2f, centerY + i * h + offset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			dragging = false;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
			if (dragging) drag(event.getY() - lastY);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
				if (rows != 0) setCurrentItem(currentItem + rows);
				performClick();
			}
			offset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/** Dragging down by an item height shows the item before the current one. */
	private void drag(float dy) {
		int h = itemHeight();
		offset += dy;
		while (offset > h / 2f && canMove(-1)) {
			offset -= h;
			setCurrentItem(currentItem - 1);
		}
		while (offset < -h / 2f && canMove(1)) {
			offset += h;
			setCurrentItem(currentItem + 1);
		}
		if (offset > 0 && !canMove(-1) || offset < 0 && !canMove(1)) offset = 0;
		invalidate();
	}
}
