/*
 * Draws a vertical list of strings in fixed-height rows and lets the user drag it. scrollOffset is
 * the only position state: onDraw uses it to place rows, and onTouchEvent changes it during a
 * drag. While dragging, the row nearest the centre becomes selectedId, and selecting is reported
 * each time it changes. On release the offset snaps to that row and endSelect is reported. setData
 * and setDefault move the position directly, without notifying the listener.
 */
package calneza.com.yunshow.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择控件：上下拖动选择，松手后停在最近的一项并回调 endSelect
 */
public class ScrollerNumberPicker extends View {

	/** 显示的行数（奇数，中间一行为选中项） */
	private static final int ITEM_NUMBER = 5;

	private ArrayList<String> dataList = new ArrayList<String>();
	private int selectedId = 0;
	/** 当前滚动距离：选中第 i 项时为 i * itemHeight */
	private float scrollOffset = 0;

	/**
	 * Row height in pixels from 40dp; row i rests at the centre when scrollOffset is i *
	 * itemHeight.
	 */
	private float itemHeight;
	private float downY;
	/**
	 * downY and downOffset record the finger and list positions at ACTION_DOWN, so each move is
	 * computed from that start rather than added up step by step.
	 */
	private float downOffset;
	private boolean isDragging = false;

	private Paint normalPaint;
	private Paint selectedPaint;
	private Paint linePaint;

	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemHeight = dp(40);

		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setColor(Color.GRAY);
		normalPaint.setTextSize(sp(15));
		normalPaint.setTextAlign(Paint.Align.CENTER);

		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextSize(sp(18));
		selectedPaint.setTextAlign(Paint.Align.CENTER);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(dp(1));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置数据，选中第一项
	 */
	public void setData(ArrayList<String> data) {
		dataList = data == null ? new ArrayList<String>() : data;
		selectedId = 0;
		scrollOffset = 0;
		invalidate();
	}

	/**
	 * 设置默认选中项（不回调监听）
	 */
	public void setDefault(int index) {
		// Out-of-range indexes, including any index when the list is empty, are ignored and keep
		// the current selection.
		if (index < 0 || index > dataList.size() - 1) {
			return;
		}
		selectedId = index;
		scrollOffset = index * itemHeight;
		invalidate();
	}

	/**
	 * 选中项的文字，没有数据时为 ""
	 */
	public String getSelectedText() {
		if (selectedId < 0 || selectedId > dataList.size() - 1) {
			return "";
		}
		return dataList.get(selectedId);
	}

	/**
	 * 选中项的下标，没有数据时为 -1
	 */
	public int getSelectedId() {
		if (dataList.isEmpty()) {
			return -1;
		}
		return selectedId;
	}

	public int getListSize() {
		return dataList.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for five rows, 5 * 40dp = 200dp, unless the parent's spec limits the height.
		int height = resolveSize((int) (itemHeight * ITEM_NUMBER), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;

		// 选中区域的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

		for (int i = 0; i < dataList.size(); i++) {
			// Row i is centred at centerY + i * itemHeight - scrollOffset; with itemHeight 40, a
			// scrollOffset of 80 puts row 2 exactly on the centre line.
			float itemCenter = centerY + i * itemHeight - scrollOffset;
			if (itemCenter < -itemHeight || itemCenter > getHeight() + itemHeight) {
				continue;
			}
			Paint paint = i == selectedId ? selectedPaint : normalPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent + descent centres the glyphs vertically on itemCenter,
			// instead of putting the baseline there.
			float baseline = itemCenter - (fm.ascent + fm.descent) / 2;
			canvas.drawText(dataList.get(i), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty lets the touch go to other views.
		if (!isEnabled() || dataList.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDragging = true;
			downY = event.getY();
			downOffset = scrollOffset;
			if (getParent() != null) {
				// Stops a scrolling parent from intercepting the vertical drag once it has started
				// here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging) {
				break;
			}
			// Dragging the finger up makes event.getY() - downY negative and increases the offset,
			// bringing later rows to the centre.
			float offset = downOffset - (event.getY() - downY);
			// 最多拖出首尾半行
			float min = -itemHeight / 2;
			float max = (dataList.size() - 1) * itemHeight + itemHeight / 2;
			// With 3 rows and itemHeight 40, the offset is clamped to -20 .. 100.
			scrollOffset = Math.max(min, Math.min(max, offset));
			int id = nearestId();
			if (id != selectedId) {
				selectedId = id;
				if (onSelectListener != null) {
					onSelectListener.selecting(selectedId, getSelectedText());
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isDragging) {
				break;
			}
			isDragging = false;
			// 停在最近的一项
			selectedId = nearestId();
			scrollOffset = selectedId * itemHeight;
			invalidate();
			// endSelect fires on every release, even when the row did not change.
			if (onSelectListener != null) {
				onSelectListener.endSelect(selectedId, getSelectedText());
			}
			break;
		}
		return true;
	}

	private int nearestId() {
		// Rounds to the nearest row: offset 55 gives 1.375 and row 1, offset 61 gives 1.525 and
		// row 2. The clamps stop the half-row overdrag, such as 100 giving 2.5 and 3, from
		// yielding an index past the list.
		int id = Math.round(scrollOffset / itemHeight);
		if (id < 0) {
			id = 0;
		}
		if (id > dataList.size() - 1) {
			id = dataList.size() - 1;
		}
		return id;
	}

	/**
	 * 选择监听
	 */
	public interface OnSelectListener {
		/** 拖动结束，选中 id 项 */
		public void endSelect(int id, String text);

		/** 拖动中，经过 id 项 */
		public void selecting(int id, String text);
	}
}
