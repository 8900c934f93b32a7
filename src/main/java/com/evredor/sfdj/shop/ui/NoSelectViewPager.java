/*
 * ViewPager whose swiping can be switched off; isScrollable starts false, so touch paging stays
 * off until setScrollable(true).
 */
package com.evredor.sfdj.shop.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSelectViewPager extends ViewPager {
	public NoSelectViewPager(Context context) {
		super(context);

	}

	public NoSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isScrollable;

	public boolean onTouchEvent(MotionEvent event) {
		// 不可滚动时不处理触摸事件
		return !isScrollable ? false : super.onTouchEvent(event);
	}

	/**
	 * Not intercepting leaves touches to child views, and a false onTouchEvent lets them pass up
	 * to parents, so the pager never pages by swipe.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 不可滚动时不拦截触摸事件
		return !isScrollable ? false : super.onInterceptTouchEvent(event);

	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
}
