// Stands in for the vendored sliding-menu library (com.lorriro.slidingmenu.lib), which no
// registry serves: a small replacement written from its callers (AcMain and the fragments).
package com.lorriro.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind the content. showMenu moves the content right by the behind width, which
 * uncovers the menu; showContent moves it back. A swipe to the right that starts within the margin
 * threshold from the left edge opens the menu, and a tap on the moved content closes it.
 */
public class SlidingMenu extends FrameLayout {
	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int behindWidth;
	private int marginThreshold;
	private int touchModeAbove;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private boolean edgeDown, closeOnUp;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only the left menu (0) exists here. */
	public void setMode(int mode) {
	}

	/** No fade is drawn: the menu is hidden while the content covers it. */
	public void setFadeDegree(float degree) {
	}

	/** 0: the swipe must start within the margin threshold; 1: anywhere on the content. */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		ViewGroup.LayoutParams lp = behind.getLayoutParams();
		lp.width = width;
		behind.setLayoutParams(lp);
		if (menuShowing)
			above.setTranslationX(width);
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		marginThreshold = threshold;
	}

	/** Turns the edge swipe on or off; showMenu and showContent still work. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(behindWidth);
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
	}

	/** Returns true when this view takes the gesture from the views below it. */
	private boolean handle(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			edgeDown = slidingEnabled && !menuShowing
					&& (touchModeAbove == 1 || downX <= marginThreshold);
			closeOnUp = menuShowing && downX >= behindWidth;
			return closeOnUp;
		case MotionEvent.ACTION_MOVE:
			if (edgeDown && ev.getX() - downX > touchSlop) {
				edgeDown = false;
				showMenu();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handle(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
			closeOnUp = false;
			showContent();
		}
		return true;
	}
}
