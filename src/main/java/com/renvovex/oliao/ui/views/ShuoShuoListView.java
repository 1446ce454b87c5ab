/*
 * A ListView meant to sit inside a scrolling parent: it always measures with an AT_MOST height so
 * large that the list reports the full height of all its rows, leaving scrolling to the parent.
 */
package com.renvovex.oliao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在列表行里的ListView：按全部行的高度测量，不再自己滚动
 */
public class ShuoShuoListView extends ListView {

	public ShuoShuoListView(Context context) {
		super(context);
	}

	public ShuoShuoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShuoShuoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the size within the bits MeasureSpec leaves for the size, since its
		// top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
