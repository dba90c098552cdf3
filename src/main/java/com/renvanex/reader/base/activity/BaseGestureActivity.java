/*
 * Activity base that feeds every touch to a GestureDetector: single taps go to flip, and
 * horizontal flings go to the abstract flingLeft or flingRight that subclasses implement.
 */
package com.renvanex.reader.base.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class BaseGestureActivity extends BaseActivity {

    protected GestureDetector gd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gd = new GestureDetector(getSelf(), new DefaultOnGestureListener());
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Views still get the event first; when gd exists, its result replaces theirs as the
        // return value.
        boolean r = super.dispatchTouchEvent(ev);
        if (gd != null) {
            r = gd.onTouchEvent(ev);
        }
        return r;
    }

    public boolean flip() {
        return false;
    }

    public abstract void flingLeft();

    public abstract void flingRight();

    class DefaultOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        public boolean onSingleTapUp(MotionEvent event) {
            // flip returns false here, so taps are not consumed unless a subclass overrides it.
            return flip();
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (null == e1 || null == e2)
                return false;
            // x is start minus end, so a negative x means the finger moved right. Example: 100 to
            // 250 gives -150 and calls flingRight, and 300 to 150 gives 150 and calls flingLeft.
            // The horizontal travel must exceed the vertical travel; exactly 100 to the left
            // counts, but exactly 100 to the right does not.
            int absY = (int) Math.abs(e1.getY() - e2.getY());
            int x = (int) (e1.getX() - e2.getX());
            int absX = Math.abs(x);
            if (x < -100 && absX > absY) {
                flingRight();
                return true;
            } else if (x >= 100 && absX > absY) {
                flingLeft();
                return true;
            }
            return false;
        }
    }
}
