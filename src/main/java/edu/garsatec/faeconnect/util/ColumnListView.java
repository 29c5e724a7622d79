/*
 * Lays out every adapter item in two equal-width columns and scrolls them vertically by hand.
 * onLayout builds, measures and places all item views each pass, putting each item under the
 * shorter column and shifting everything by scrollOffset; contentHeight records the taller
 * column's height. Touch handling takes over a vertical drag past the touch slop, clamps the
 * offset to the content and moves the children directly. After each layout and each move,
 * reportScroll tells the scroll listener which items overlap the screen.
 */
package edu.garsatec.faeconnect.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lista em colunas para telas grandes: cada item vai para a coluna mais curta, e a lista rola na
 * vertical. O listener de rolagem recebe o primeiro item visivel, quantos estao visiveis e o
 * total, como numa ListView.
 */
public class ColumnListView extends AdapterView<ListAdapter> {

	/**
	 * Column width is the view's width divided by this count.
	 */
	private static final int COLUMN_COUNT = 2;

	private ListAdapter adapter;
	private AbsListView.OnScrollListener onScrollListener;
	/**
	 * How far the content is scrolled up, in pixels; it stays between 0 and contentHeight minus
	 * the view height.
	 */
	private int scrollOffset;
	private int contentHeight;
	private float lastY;
	private boolean dragging;
	private int touchSlop;

	/**
	 * Any adapter data change triggers a new layout, which rebuilds every item view and keeps the
	 * current scroll offset.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public ColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the top with no old item views.
		clearAllData();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Drops the item views and goes back to the top.
	 */
	public void clearAllData() {
		removeAllViewsInLayout();
		scrollOffset = 0;
		requestLayout();
	}

	/**
	 * No item selection is kept, so there is no selected view and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		// For example, 720 pixels of width gives two columns of 360.
		int columnWidth = (right - left) / COLUMN_COUNT;
		int[] heights = new int[COLUMN_COUNT];
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item gets a new view with null convertView, because all children were removed
			// at the start of this pass.
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The shorter column wins and ties go to column 0: heights 0 and 0 put item 0 left; at
			// 300 and 0 item 1 goes right; at 300 and 200 item 2 also goes right, at y 200.
			int column = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[column]) {
					column = c;
				}
			}
			// Items are placed at their column position minus the scroll offset, so a rebuild
			// keeps the current scroll position.
			int y = heights[column] - scrollOffset;
			child.layout(column * columnWidth, y, (column + 1) * columnWidth, y + child.getMeasuredHeight());
			heights[column] += child.getMeasuredHeight();
		}
		contentHeight = 0;
		for (int height : heights) {
			contentHeight = Math.max(contentHeight, height);
		}
		reportScroll();
	}

	private void reportScroll() {
		if (onScrollListener == null) {
			return;
		}
		// Children are added in adapter order, so a child index equals its adapter position.
		int first = -1;
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child counts as visible when any part of it lies between the view's top and bottom
			// edges.
			if (child.getBottom() > 0 && child.getTop() < getHeight()) {
				if (first < 0) {
					first = i;
				}
				visible++;
			}
		}
		// The list view argument is always null, so a listener must read only the three numbers;
		// with no child visible the first index is 0.
		onScrollListener.onScroll(null, Math.max(first, 0), visible, getChildCount());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int dy = (int) (lastY - event.getY());
			// The step is clamped to stay between the top and the bottom of the content: with
			// contentHeight 1000, height 600 and scrollOffset 300, a 200-pixel drag up becomes
			// 100, stopping at 400.
			dy = Math.max(-scrollOffset, Math.min(dy, Math.max(0, contentHeight - getHeight()) - scrollOffset));
			scrollOffset += dy;
			for (int i = 0; i < getChildCount(); i++) {
				// Children are shifted in place instead of laid out again, so a drag does not
				// rebuild the item views.
				getChildAt(i).offsetTopAndBottom(-dy);
			}
			invalidate();
			reportScroll();
		}
		lastY = event.getY();
		// Returning true keeps the rest of the gesture coming here, and lastY moves with every
		// event so each step is measured from the last one.
		return true;
	}
}
