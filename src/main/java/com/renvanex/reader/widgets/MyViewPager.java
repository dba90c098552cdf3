/*
 * A ViewPager with a settable intercepted flag that starts true; setIntercepted only stores it.
 */
package com.renvanex.reader.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {

	private boolean intercepted = true;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIntercepted(boolean intercepted){
		this.intercepted = intercepted;
	}
}
