/*
 * Overlay with two centered children, a spinner and a placeholder image. Each show method makes
 * exactly one of them visible and shows the overlay itself.
 */
package com.renvanex.reader.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvanex.reader.R;

/**
 * 覆盖在内容上的加载层：加载中显示转圈，出错或无数据时显示一张占位图(可点击)，hide后露出下面的内容
 */
public class ProgressBarView extends FrameLayout {

	private ProgressBar progressBar;
	private ImageView holderView;

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner_animation));
		holderView = new ImageView(context);
		// At first only the spinner shows.
		holderView.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Added after the spinner, so it would draw on top if both were visible.
		addView(holderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showProgress() {
		setVisibility(VISIBLE);
		holderView.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public void hide() {
		// Hides the whole overlay but leaves the children's visibility as last set; the next show
		// method resets it.
		setVisibility(GONE);
	}

	/**
	 * 显示占位图，点击时执行最近一次设置的监听
	 */
	public void showHolderView(int drawableRes) {
		setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		holderView.setImageResource(drawableRes);
		holderView.setVisibility(VISIBLE);
	}

	public void showHolderView(int drawableRes, OnClickListener listener) {
		// The listener is set before showing and stays in place for later calls to the
		// one-argument showHolderView.
		setHolderViewOnclickListener(listener);
		showHolderView(drawableRes);
	}

	public void showRetryView(OnClickListener listener) {
		showHolderView(R.drawable.base_empty_view, listener);
	}

	public void setHolderViewOnclickListener(OnClickListener listener) {
		holderView.setOnClickListener(listener);
	}
}
