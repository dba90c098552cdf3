/*
 * Builds a full-width ImageView, 50 dp tall and filled with the reading background colour, with
 * AbsListView layout params so a list can take it as a footer spacer.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;
import com.renvanex.reader.R;

public class CustomFooterView {
    public static View getView(Context context) {
        ImageView imageView = new ImageView(context);
        // Converts 50 dp to pixels for the screen density, e.g. 100 px at density 2.
        int height = AQUtility.dip2pixel(context, 50);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        imageView.setBackgroundColor(context.getResources().getColor(R.color.read_bg));
        return imageView;
    }
}
