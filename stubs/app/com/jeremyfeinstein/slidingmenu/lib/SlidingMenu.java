// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no registry
// serves: a small working menu behind the content. Attached to an activity, it holds the menu view behind the
// activity's content and slides the content aside to show it, on showMenu/toggle or on a swipe where the touch
// mode allows one (ignored views never start a swipe).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private View menu;
	private View content;
	private boolean menuShowing;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnOpenListener onOpenListener;

	private final int touchSlop;
	private final int marginThreshold;
	private final int behindOffset;
	private float downX;
	private float downY;
	private boolean canOpen;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		marginThreshold = (int) (48 * density);
		// 菜单打开时内容仍露出的宽度，点它即收回菜单
		behindOffset = (int) (60 * density);
	}

	/**
	 * 把菜单装到activity上，须先 setContentView。只有 SLIDING_CONTENT 一种：滑动内容区，标题栏不动
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored, so every value slides only the content below the
		// title bar. The library itself also accepts SLIDING_WINDOW, which slides the whole window
		// including the title bar, and throws IllegalArgumentException for any other value.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = parent.getChildAt(0);
		parent.removeView(above);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 内容须不透明，否则会透出后面的菜单
		if (above.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			above.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		content = above;
		addView(content);
	}

	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(INVISIBLE);
		addView(menu, 0);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		slide();
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		slide();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slide() {
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		// The content jumps straight to its end position with no animation. The library instead
		// scrolls it smoothly, and during a swipe the content follows the finger.
		content.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		slide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slideByTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		slideByTouch(ev);
		return true;
	}

	/**
	 * 横向滑动开合菜单；菜单打开时点一下露出的内容即收回。返回true表示这次触摸已被菜单用掉
	 */
	private boolean slideByTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			canOpen = (touchModeAbove == TOUCHMODE_FULLSCREEN || touchModeAbove == TOUCHMODE_MARGIN && downX < marginThreshold)
					&& !inIgnoredView(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (menuShowing && dx < 0) {
					showContent();
					return true;
				}
				if (!menuShowing && dx > 0 && canOpen) {
					showMenu();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (menuShowing && downX >= content.getTranslationX()
					&& Math.abs(ev.getX() - downX) <= touchSlop) {
				showContent();
				return true;
			}
			break;
		}
		return false;
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			if (v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
