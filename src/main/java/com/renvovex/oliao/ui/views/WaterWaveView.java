/*
 * Animates fading concentric circles: a self-reposting Runnable advances a frame counter every
 * FRAME_DELAY ms while the view is attached, and onDraw turns that counter into each wave's radius
 * and alpha. The loop starts on attach and is removed on detach.
 */
package com.renvovex.oliao.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拨号时的水波动画：从中心向外扩散、逐渐变淡的几个同心圆
 */
public class WaterWaveView extends View {

	/** 同时显示的波纹数 */
	private static final int WAVE_COUNT = 3;
	/** 每帧间隔（毫秒） */
	private static final long FRAME_DELAY = 50;
	/** 一个波纹从中心扩散到边缘的帧数 */
	private static final int WAVE_FRAMES = 60;

	private Paint mPaint;
	/**
	 * Stays in 0..WAVE_FRAMES-1; written by the runnable and read by onDraw.
	 */
	private int mFrame;

	private Runnable mWaveRunnable = new Runnable() {
		@Override
		public void run() {
			// Wrapping repeats the cycle: 60 frames at 50 ms is 3 seconds per wave.
			mFrame = (mFrame + 1) % WAVE_FRAMES;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public WaterWaveView(Context context) {
		this(context, null);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from running two loops at once.
		removeCallbacks(mWaveRunnable);
		postDelayed(mWaveRunnable, FRAME_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mWaveRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half-dimension bounds the radius so the largest circle fits in the view.
		float maxRadius = Math.min(cx, cy);
		for (int i = 0; i < WAVE_COUNT; i++) {
			// 各波纹相隔 1/WAVE_COUNT 周期，越往外越淡
			float progress = ((mFrame + i * WAVE_FRAMES / WAVE_COUNT) % WAVE_FRAMES)
					/ (float) WAVE_FRAMES;
			mPaint.setAlpha((int) (120 * (1 - progress)));
			canvas.drawCircle(cx, cy, maxRadius * progress, mPaint);
		}
	}
}
