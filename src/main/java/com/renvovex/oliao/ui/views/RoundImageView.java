/*
 * Clips an ImageView's drawing to a circle centred in the view, with a radius of half the shorter
 * side. The one Path is reused and rebuilt on every draw, so size changes are picked up.
 */
package com.renvovex.oliao.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的ImageView：绘制时把图片裁成以View中心为圆心的圆
 */
public class RoundImageView extends ImageView {

	private Path mClipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no image or no size nothing at all is drawn, not even the background.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mClipPath.reset();
		// Example: a 200x100 view gives centre (100, 50) and radius 50.
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore bracket the clip so it does not carry over to later drawing on the same
		// canvas.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
