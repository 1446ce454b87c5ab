/*
 * Vertical layout that stacks a refresh header above a child view made by the subclass, and turns
 * vertical drags on that child into pull-down-to-refresh and pull-up-to-load callbacks.
 * onInterceptTouchEvent watches moves until checkPull sees a pull past the touch slop, then claims
 * the gesture so onTouchEvent can resize the header and decide on release. The subclass supplies
 * the child and the top and bottom tests. mRefreshing stays true from startRefreshing until the
 * caller ends it with onPullDownRefreshComplete.
 */
package com.renvovex.oliao.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件的基类：上面是刷新头部，下面是可刷新的View（由子类创建）。
 * 在可刷新的View处于顶部时向下拖动，松开时头部够高则开始刷新并回调onPullDownToRefresh；
 * 开启上拉加载时，在底部向上拖动够远则回调onPullUpToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** 手指移动距离与头部高度之比 */
	private static final float OFFSET_RADIO = 2.0f;

	private T mRefreshableView;
	private LinearLayout mHeaderLayout;
	private TextView mHintView;
	private TextView mTimeView;
	/**
	 * Height of the open header in pixels, and the drag threshold in both directions: 60dp, so
	 * 120px at density 2.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;

	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled = false;
	/**
	 * Lets onScrollToEnd fire the pull-up callback; it is separate from mPullLoadEnabled, which
	 * governs loading by dragging.
	 */
	private boolean mScrollLoadEnabled = false;
	private boolean mRefreshing = false;

	private int mPullState = PULL_NONE;
	private float mLastMotionY;
	/**
	 * Accumulated pull distance in header pixels: positive while pulling down, negative while
	 * pulling up.
	 */
	private float mOffset;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// 刷新头部：提示文字和最后更新时间，高度随拖动变化
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setTextColor(Color.GRAY);
		mHintView.setGravity(Gravity.CENTER);
		mHintView.setText("下拉刷新");
		mTimeView = new TextView(context);
		mTimeView.setTextColor(Color.GRAY);
		mTimeView.setGravity(Gravity.CENTER);
		mTimeView.setTextSize(12);
		mHeaderLayout.addView(mHintView);
		mHeaderLayout.addView(mTimeView);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));

		// createRefreshableView runs inside this constructor, before any subclass field
		// initializers or constructor body have run, so implementations must not rely on subclass
		// state. The child gets weight 1 so it fills the space below the header.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 创建可以刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已滑到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的View是否已滑到底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** 设置最后更新时间的文字 */
	public void setLastUpdatedLabel(CharSequence label) {
		mTimeView.setText("最后更新:" + label);
	}

	/**
	 * 开始刷新
	 * 
	 * @param smoothScroll
	 *            头部直接展开，参数保留调用者的写法
	 * @param delayMillis
	 *            延迟多少毫秒后开始
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// smoothScroll is not used. The refresh starts after delayMillis from this view's message
		// queue, and a call made while a refresh is running does nothing because startRefreshing
		// checks mRefreshing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	/** 下拉刷新完成，收起头部 */
	public void onPullDownRefreshComplete() {
		// Also used to collapse a pull that was cancelled or released too early, so it resets the
		// text and the flag even when no refresh was running.
		mRefreshing = false;
		mHintView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		// This guard keeps a second release or a delayed doPullRefreshing from calling
		// onPullDownToRefresh again before the caller finishes.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHintView.setText("正在刷新...");
		setHeaderHeight(mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** 滚动到底部时加载（由子类的滚动监听调用） */
	protected void onScrollToEnd() {
		// Each call invokes onPullUpToRefresh again; no loading flag is kept for this path.
		if (mScrollLoadEnabled && mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderLayout
				.getLayoutParams();
		// Changing the existing params and setting them again requests a new layout, which resizes
		// the header and, through the child's weight, the child.
		lp.height = height;
		mHeaderLayout.setLayoutParams(lp);
	}

	/** 根据移动距离判断是下拉还是上拉 */
	private int checkPull(float deltaY) {
		// A move within the slop is not yet a gesture. Past it, a pull down needs the child at its
		// top and no refresh running, and a pull up needs pull loading enabled and the child at
		// its bottom.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return PULL_NONE;
		}
		if (deltaY > 0 && !mRefreshing
				&& isReadyForPullDown()) {
			return PULL_DOWN;
		}
		if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mOffset = 0;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull is detected, returning true makes the framework send the child a cancel
			// and deliver the rest of the gesture to onTouchEvent. Resetting mLastMotionY here
			// makes the offset start from the point where the slop was crossed.
			if (mPullState == PULL_NONE) {
				mPullState = checkPull(ev.getY() - mLastMotionY);
				if (mPullState != PULL_NONE) {
					mLastMotionY = ev.getY();
				}
			}
			break;
		default:
			break;
		}
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mOffset = 0;
			mPullState = PULL_NONE;
			// Returning true on down keeps this view receiving the gesture when no child took the
			// touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				mPullState = checkPull(ev.getY() - mLastMotionY);
				if (mPullState != PULL_NONE) {
					mLastMotionY = ev.getY();
				}
				// The move that first detects the pull only records the start point and adds no
				// offset.
				return true;
			}
			// Half the finger movement is added. With a 120px header, dragging 240px down past the
			// detection point reaches the threshold and shows the release hint. Pull-up moves
			// change only mOffset and leave the header alone.
			mOffset += (ev.getY() - mLastMotionY) / OFFSET_RADIO;
			mLastMotionY = ev.getY();
			if (mPullState == PULL_DOWN) {
				// Dragging back up past the start clamps the offset at zero, so the header cannot
				// get a negative height.
				if (mOffset < 0) {
					mOffset = 0;
				}
				setHeaderHeight((int) mOffset);
				mHintView.setText(mOffset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				// A cancel never triggers a refresh; it collapses the header like a short pull.
				if (release && mOffset >= mHeaderHeight) {
					startRefreshing();
				} else {
					onPullDownRefreshComplete();
				}
			} else if (mPullState == PULL_UP) {
				// A pull up fires only on a real release after an offset of at least the header
				// height, e.g. a 240px drag up with a 120px header; nothing on screen changes
				// during it.
				if (release && -mOffset >= mHeaderHeight
						&& mRefreshListener != null) {
					mRefreshListener.onPullUpToRefresh(this);
				}
			}
			mPullState = PULL_NONE;
			return true;
		default:
			return true;
		}
	}
}
