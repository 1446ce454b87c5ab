/*
 * ListView that adds three gestures: dragging down at the top grows a header and calls onRefresh
 * on release, tapping the footer calls onLoadMore, and swiping a row left reveals a menu built by
 * a SwipeMenuCreator. setAdapter wraps the caller's adapter so that each row is a SwipeMenuLayout
 * that knows its data position. dispatchTouchEvent sorts each gesture into a touch state before
 * the ListView sees it, and sends the ListView a cancel once it takes a gesture over. mOpenView
 * records the one row whose menu is open, so the next touch elsewhere closes it.
 */
package com.renvovex.oliao.pulltofreshandswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可下拉刷新、点击底部加载更多、向左滑动显示菜单的ListView。
 * 刷新头部作为第一个header加入，所以点击行的position比数据下标大1；
 * 菜单项点击回调的position是数据下标。
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/**
	 * Touch states for one gesture: NONE until the slop is crossed, X for a row swipe, Y for
	 * ordinary scrolling, PULL while the header is dragged, and IGNORE for the rest of a touch
	 * that only closed an open menu.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;
	private static final int TOUCH_STATE_PULL = 3;
	private static final int TOUCH_STATE_IGNORE = 4;

	/** 手指移动距离与头部高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	// 头部
	private LinearLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private int mHeaderHeight;
	/**
	 * Pull refresh is on by default, while load more stays off until setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	private IXListViewListener mListViewListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	// 触摸
	private int mTouchSlop;
	private int mTouchState;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	/**
	 * Row under the finger at ACTION_DOWN, or null on the header, on the footer, or on an open
	 * menu's buttons.
	 */
	private SwipeMenuLayout mTouchView;
	/**
	 * Row whose menu is currently open, if any; at most one is tracked.
	 */
	private SwipeMenuLayout mOpenView;

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp is both the fixed height of the header content and the height the header must
		// exceed to refresh, e.g. 180px at density 3.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// 刷新头部：外层高度随下拉变化，内容固定高度靠底显示
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setTextColor(Color.GRAY);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderHintView.setText("下拉刷新");
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setGravity(Gravity.CENTER);
		mHeaderTimeView.setTextSize(12);
		mHeaderContent.addView(mHeaderHintView);
		mHeaderContent.addView(mHeaderTimeView);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The container starts at height 0 and is the part that grows. Its content keeps full
		// height and sits at the bottom, so the text slides into view as the pull grows.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, which puts every data row's list position one above
		// its data index.
		addHeaderView(headerView, null, false);

		// 加载更多
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHintView = new TextView(context);
		mFooterHintView.setTextColor(Color.GRAY);
		mFooterHintView.setGravity(Gravity.CENTER);
		mFooterHintView.setText("加载更多");
		mFooterHintView.setVisibility(View.GONE);
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在设置adapter前加入，只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		// The caller's adapter is always wrapped, so getAdapter returns the ListView's header and
		// footer wrapper around SwipeMenuAdapter, and getWrappedAdapter on that returns the
		// caller's adapter.
		super.setAdapter(new SwipeMenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		mOnSwipeListener = onSwipeListener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 开启或关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the space of the header content; the pull itself is blocked by the
		// mEnablePullRefresh check in dispatchTouchEvent.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 开启或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterHintView.setVisibility(View.GONE);
			mFooterHintView.setOnClickListener(null);
		} else {
			// Enabling clears any load in progress and installs the click handler again; tapping
			// the footer text is the only way startLoadMore runs.
			mPullLoading = false;
			mFooterHintView.setText("加载更多");
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 最后更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最后更新:" + time);
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		// Acts only after releaseHeader has started a refresh.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("加载更多");
		}
	}

	private void startLoadMore() {
		// Taps are ignored while a load is running or while loading is off; the loading text stays
		// until stopLoadMore.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		// Clamped at zero, so pushing back up during a pull cannot give the header a negative
		// height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	/** 松开手指：头部拉够高度则开始刷新，否则收起 */
	private void releaseHeader(boolean refresh) {
		// The header must be strictly taller than its content, so a header pulled to exactly 60dp
		// collapses. With OFFSET_RADIO 1.8 and 180px of content, it takes about 324px of finger
		// travel to start a refresh. A cancel passes false and always collapses.
		if (refresh && getHeaderHeight() > mHeaderHeight) {
			mPullRefreshing = true;
			mHeaderHintView.setText("正在刷新...");
			setHeaderHeight(mHeaderHeight);
			if (mListViewListener != null) {
				mListViewListener.onRefresh();
			}
		} else {
			mHeaderHintView.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	/** 菜单项被点击：关闭菜单，回调数据位置和菜单项下标 */
	void onMenuItemClick(SwipeMenuLayout layout, int index) {
		// The menu is closed and mOpenView is cleared before the callback. The position comes from
		// setPosition in SwipeMenuAdapter.getView, so it is the caller's data index, not the list
		// position.
		layout.closeMenu();
		if (mOpenView == layout) {
			mOpenView = null;
		}
		if (mOnMenuItemClickListener != null) {
			mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(),
					layout.getMenu(), index);
		}
	}

	/** 本手势由自己处理后，让ListView取消已开始的按下、滚动 */
	private void cancelSuper(MotionEvent ev) {
		// A copy is dispatched so the caller's event keeps its action; the ListView drops its
		// pressed state and any scroll it started, and the copy is recycled afterwards.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastY = y;
			mTouchState = TOUCH_STATE_NONE;
			mTouchView = null;
			// pointToPosition counts the header, so subtracting the first visible position gives
			// the child index; the header and the footer are not SwipeMenuLayouts and leave
			// mTouchView null.
			int position = pointToPosition((int) x, (int) y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row instanceof SwipeMenuLayout) {
					mTouchView = (SwipeMenuLayout) row;
				}
			}
			if (mOpenView != null && mOpenView.isOpen()) {
				// The menu sits at the right edge, so an x at or beyond the width minus the menu
				// width is on a menu button; the event then goes on to the ListView and the row's
				// buttons.
				if (mTouchView == mOpenView
						&& x >= mOpenView.getWidth() - mOpenView.getMenuWidth()) {
					// 点在打开的菜单上，交给菜单项处理
					mTouchView = null;
					break;
				}
				// 点在别处：关闭菜单，这次触摸不再处理
				mOpenView.closeMenu();
				mOpenView = null;
				// Returning true without calling super means the ListView never sees this down,
				// and IGNORE keeps the following moves and the up from reaching it as well.
				mTouchState = TOUCH_STATE_IGNORE;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_IGNORE) {
				return true;
			}
			float dx = x - mDownX;
			float dy = y - mDownY;
			float deltaY = y - mLastY;
			mLastY = y;
			if (mTouchState == TOUCH_STATE_NONE) {
				// The vertical check comes first, so a diagonal move past the slop in both
				// directions scrolls rather than swipes; a row with an empty menu never swipes.
				if (Math.abs(dy) > mTouchSlop) {
					mTouchState = TOUCH_STATE_Y;
				} else if (Math.abs(dx) > mTouchSlop && mTouchView != null
						&& mTouchView.getMenuWidth() > 0) {
					mTouchState = TOUCH_STATE_X;
					cancelSuper(ev);
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
					}
				}
			}
			if (mTouchState == TOUCH_STATE_X) {
				// dx is the total movement since the down, not the last step, so the row is
				// positioned from where it started.
				mTouchView.swipe(dx);
				return true;
			}
			// A pull can only start from a vertical scroll, with the first row (the header)
			// visible, and only if the header is already showing or this step moves down; deltaY
			// is the step since the last move.
			if (mTouchState == TOUCH_STATE_Y && mEnablePullRefresh
					&& !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部向下拉：拉出刷新头部
				mTouchState = TOUCH_STATE_PULL;
				cancelSuper(ev);
			}
			if (mTouchState == TOUCH_STATE_PULL) {
				// Each step grows or shrinks the header by the step divided by 1.8. Once the
				// gesture is in PULL, moving back up shrinks the header to 0, but the list does
				// not scroll until the next gesture.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHintView.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新"
						: "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			switch (mTouchState) {
			case TOUCH_STATE_IGNORE:
				mTouchState = TOUCH_STATE_NONE;
				return true;
			case TOUCH_STATE_X:
				// 左滑超过菜单宽度的一半则打开
				if (up && x - mDownX < -mTouchView.getMenuWidth() / 2) {
					mTouchView.openMenu();
					mOpenView = mTouchView;
				} else {
					mTouchView.closeMenu();
				}
				mTouchState = TOUCH_STATE_NONE;
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeEnd(mTouchView.getPosition());
				}
				return true;
			case TOUCH_STATE_PULL:
				mTouchState = TOUCH_STATE_NONE;
				// An up may start a refresh, while a cancel only collapses the header.
				releaseHeader(up);
				return true;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Ordinary taps, scrolls, and touches on open menu buttons fall through to the ListView.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 包装调用者的adapter：每一行放进SwipeMenuLayout，带上创建者做的菜单
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A recycled layout has its menu closed, so an old open state does not show on a new
			// row, and its inner content view is passed to the caller's adapter as convertView.
			// The recycled layout keeps its menu, so the creator runs once per new layout.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
				layout.setContentView(mAdapter.getView(position,
						layout.getContentView(), parent));
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(mAdapter.getView(position, null,
						parent), menu, PullToRefreshSwipeMenuListView.this);
			}
			// Set on every bind because recycled layouts move to other rows; this caller-adapter
			// position is what the menu and swipe callbacks report.
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Delegated so the ListView recycles layouts only among rows of the same caller view
			// type.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
