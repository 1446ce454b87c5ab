/*
 * An EditText that reports taps on its left or right compound drawable to listeners the caller
 * sets. When a finger is released, onTouchEvent checks the right drawable first and then the left,
 * comparing the touch x to the drawable's bounds width. A hit calls that listener and skips the
 * EditText's own handling of the release; any other touch gets the normal handling.
 */
package com.renvovex.oliao.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClickListenEditText extends EditText {

	 /**
	  * These are indices into getCompoundDrawables, which returns drawables in left, top, right,
	  * bottom order; top and bottom are never checked.
	  */
	 final int DRAWABLE_LEFT = 0;
	    final int DRAWABLE_TOP = 1;
	    final int DRAWABLE_RIGHT = 2;
	    final int DRAWABLE_BOTTOM = 3;

	    private DrawableRightListener mRightListener;
	    private DrawableLeftListener mLeftListener;

	    public ClickListenEditText(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    public ClickListenEditText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public ClickListenEditText(Context context) {
	        super(context);
	    }

	    @SuppressLint("NewApi")
		public void setDrawableLeftListener(DrawableLeftListener listener) {
	        this.mLeftListener = listener;
	    }


	    public void setDrawableRightListener(DrawableRightListener listener) {
	        this.mRightListener = listener;
	    }

	    @SuppressLint("ClickableViewAccessibility")
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        boolean consume = false;
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_UP:
	                if (mRightListener != null) {
	                    Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
	                    // The hit area is the rightmost strip as wide as the drawable, measured
	                    // from the view's edge with padding ignored; with a width of 400 and a
	                    // 48-wide icon, any x from 352 up counts.
	                    if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
	                    	mRightListener.onDrawableRightClick(this);
	                        consume = true;
	                        // Breaking here leaves the switch, so super.onTouchEvent is not called
	                        // for this release.
	                        break;
	                    }
	                }
	                if (mLeftListener != null) {
	                    Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
	                    // The left hit area runs from the left edge to the drawable width, for
	                    // example 0 to 48. Right is tested first, so on a narrow view where the
	                    // strips overlap the right listener wins.
	                    if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width()) {
	                    	mLeftListener.onDrawableLeftClick(this);
	                        consume = true;
	                        break;
	                    }
	                }
	            // An ACTION_UP that hits neither drawable falls through to here, as does every
	            // other action.
	            default:
	                consume = super.onTouchEvent(event);
	                break;
	        }
	        return consume;
	    }

	    public interface DrawableRightListener {
	    	void onDrawableRightClick(View view);
	    }

	    public interface DrawableLeftListener {
	    	void onDrawableLeftClick(View view);
	    }
}
