/*
 * Builds a header with a ViewPager of seven card fragments and coordinates its touches with a
 * SlidingMenu. On the first page the menu accepts full-screen swipes, so a swipe there can open
 * it. On any later page the menu ignores swipes, and the pager asks its parents not to intercept
 * moves, so horizontal drags turn pages instead. isFirst carries the selected-page state from the
 * page listener to the touch listener.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvanex.reader.R;
import com.renvanex.reader.SuperAwesomeCardFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页面
 */
public final class SpecialTopicView {

    private FragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    private View view;

    /**
     * Starts true because the pager opens on page 0; only onPageSelected changes it afterwards.
     */
    private boolean isFirst = true;

    public SpecialTopicView(Context context, final FragmentManager fm,final SlidingMenu sm) {
        // Inflated with no parent; the caller places it through getView().
        View v = LayoutInflater.from(context).inflate(R.layout.header_special_topic, null);
        view = v;
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(SuperAwesomeCardFragment.newInstance(0));
        fList.add(SuperAwesomeCardFragment.newInstance(1));
        fList.add(SuperAwesomeCardFragment.newInstance(2));
        fList.add(SuperAwesomeCardFragment.newInstance(3));
        fList.add(SuperAwesomeCardFragment.newInstance(4));
        fList.add(SuperAwesomeCardFragment.newInstance(5));
        fList.add(SuperAwesomeCardFragment.newInstance(6));

        // Each position maps to the prebuilt fragment at the same index, positions 0 to 6.
        mAdapter = new MyPageAdapter(fm, fList);
        mPager = (ViewPager) v.findViewById(R.id.topic_pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        // While page 0 is shown, moves are left to the parents, so a swipe there
                        // can reach the sliding menu.
                        if (!isFirst) {
                            ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

                        }
                        break;
                    // Ending or cancelling the gesture restores normal interception for the next
                    // one.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(false);

                        break;
                }
                // Returning false lets the ViewPager handle every event itself; this listener only
                // adjusts interception.
                return false;
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Menu touch mode and isFirst are switched together, so both listeners agree on
                // whether the first page is showing.
                switch (position) {
                    case 0:
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        isFirst = true;
                        break;
                    default:
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        isFirst = false;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public View getView() {
        return view;
    }


    /**
     * Serves fragments from the list it is given; positions must be below the list size.
     */
    public static class MyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
