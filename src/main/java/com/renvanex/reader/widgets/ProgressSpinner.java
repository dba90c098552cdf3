/*
 * An indeterminate ProgressBar drawn with the spinner_animation drawable on the
 * comm_toast_layout_bg background, starting hidden. When built in code, it places itself at the
 * center of its activity's content in a 50 by 50 pixel box, and show and hide then flip its
 * visibility. invertColor puts a colour filter on the spinner drawable. onAttachedToWindow repeats
 * a visible state so the bar reacts as if newly shown.
 */
package com.renvanex.reader.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renvanex.reader.R;

@SuppressLint("ViewConstructor")
public class ProgressSpinner extends ProgressBar {

    private Context mContext;

    public ProgressSpinner(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mContext = context;
        setIndeterminate(true);
        setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner_animation));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(50, 50);
        lp.gravity = Gravity.CENTER;
        
        // A spinner made in code puts itself over the content of the activity behind its context,
        // which may be wrapped; one from a layout file is added to its parent by the inflater.
        if (attrs == null) {
            // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is
            // reached; the cast below needs one.
            while (!(mContext instanceof Activity) && mContext instanceof ContextWrapper) {
                mContext = ((ContextWrapper) mContext).getBaseContext();
            }
            ((Activity)mContext).addContentView(this, lp);
        }
        setVisibility(GONE);
        setBackgroundResource(R.drawable.comm_toast_layout_bg);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // isShown is also false when an ancestor is hidden or the view is detached, and then the
        // visibility is left as it is.
        if(isShown()){
            setVisibility(GONE);
        }
    }

    public void invertColor(){
        // Each colour row gives -c + alpha + 1 and keeps alpha. On an opaque pixel, red 0 becomes
        // 256, clamped to 255, and red 255 becomes 1.
        float[] matrix = new float[] {
                -1, 0, 0, 1, 1,
                0, -1, 0, 1, 1,
                0, 0, -1, 1, 1,
                0, 0, 0, 1, 0 };

        ColorMatrix cm = new ColorMatrix(matrix);
        getIndeterminateDrawable().setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Switching to GONE and back runs ProgressBar's visibility handling again, which starts
        // the indeterminate animation for a spinner that was already visible when attached.
        if (getVisibility() == View.VISIBLE){
            setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }
    }
}
