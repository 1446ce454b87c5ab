package com.renvovex.oliao.pulltofreshandswipe;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表的一行：内容View和右侧的菜单。菜单平时移在行外，向左滑动时内容左移、菜单移入。
 */
class SwipeMenuLayout extends FrameLayout {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mMenuWidth;
	private int mPosition;
	private boolean mOpen;

	SwipeMenuLayout(View contentView, SwipeMenu menu,
			final PullToRefreshSwipeMenuListView listView) {
		super(menu.getContext());
		mMenu = menu;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				if (item.getTitleSize() > 0) {
					title.setTextSize(item.getTitleSize());
				}
				title.setTextColor(item.getTitleColor());
				itemView.addView(title);
			}
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(itemView, new LinearLayout.LayoutParams(
					item.getWidth(), LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		setContentView(contentView);
		addView(mMenuView, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));
		swipe(0);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	/** 数据中的位置 */
	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	boolean isOpen() {
		return mOpen;
	}

	/** 按水平移动距离dx（向左为负）移动内容和菜单 */
	void swipe(float dx) {
		float offset = Math.max(-mMenuWidth, Math.min(0, dx));
		mContentView.setTranslationX(offset);
		mMenuView.setTranslationX(mMenuWidth + offset);
	}

	void openMenu() {
		swipe(-mMenuWidth);
		mOpen = true;
	}

	void closeMenu() {
		swipe(0);
		mOpen = false;
	}
}
