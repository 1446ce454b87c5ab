/*
 * GridView version of the pull-to-refresh layout. It supplies a plain GridView as the child,
 * answers the top and bottom tests from the grid's visible children, and listens to the grid's
 * scrolling so that stopping at the bottom calls onScrollToEnd.
 */
package com.renvovex.oliao.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可以下拉刷新的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> implements
		AbsListView.OnScrollListener {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener is set here rather than in createRefreshableView, because that runs from
		// the base constructor; the grid exists by this point.
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// An empty or not yet laid out grid counts as being at the top, so a pull refreshes it.
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is visible and its top is not above the top padding.
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// Also true when the grid is empty, so an empty grid allows a pull up, and scroll-end
		// loading once its scroll state becomes idle.
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		View lastChild = gridView.getChildAt(gridView.getChildCount() - 1);
		// At the bottom only when the last adapter item is visible and its bottom sits within the
		// bottom padding.
		return gridView.getLastVisiblePosition() == adapter.getCount() - 1
				&& lastChild.getBottom() <= gridView.getHeight()
						- gridView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时已到底部，则加载更多
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			onScrollToEnd();
		}
	}

	/**
	 * Required by the listener interface; there is nothing to do on each scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
