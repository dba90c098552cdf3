/*
 * ViewPager whose touch interception swallows IllegalArgumentException.
 */
package com.renvanex.reader.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览ViewPager。PhotoView多指缩放时，ViewPager的onInterceptTouchEvent可能抛出
 * IllegalArgumentException(pointerIndex out of range)，此时不拦截，事件交给PhotoView
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false passes this event on to the child instead of crashing; later events
			// are intercepted normally again.
			return false;
		}
	}
}
