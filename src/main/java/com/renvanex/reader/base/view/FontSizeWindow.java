/*
 * Popup for choosing one of three text sizes, drawn as a slider of stops, markers and labels. Each
 * of the three size buttons calls setSize on click. setSize stores the size, recolours the two
 * segments between the stops, shows the matching marker and label, and broadcasts
 * BROADCAST_UPDATE_WEBVIEW. The constructor ends with setSize, so building the window also stores
 * and broadcasts the size it starts with.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvanex.reader.R;
import com.renvanex.reader.ReadTextSizeActivity;
import com.renvanex.reader.utils.ELog;

public class FontSizeWindow {
    private Context mContext;
    private PopupWindow window;

    private ImageButton middle1;
    private ImageButton middle2;
    private ImageButton[] backgrounds;

    private ImageButton kd1;
    private ImageButton kd2;
    private ImageButton kd3;
    private ImageButton[] kds;

    private TextView size1;
    private TextView size2;
    private TextView size3;
    private TextView[] sizes;
    public FontSizeWindow(Context context)
    {
        // Starts from the size currently stored in ReadTextSizeActivity.TextSize.
        this(context, ReadTextSizeActivity.TextSize.getTextSize());
    }
    public FontSizeWindow(Context context, ReadTextSizeActivity.TextSize size) {
        mContext = context;
        View popWindow = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.window_font_size, null);
        window = new PopupWindow(popWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        //set font size buttons
        final FontSizeButton smallButton = new FontSizeButton(
                popWindow,
                R.id.small_btn,
                ReadTextSizeActivity.TextSize.SMALL);
        // Each FontSizeButton wires its own click listener in its constructor, so the objects work
        // without being kept in fields.
        final FontSizeButton normalButton = new FontSizeButton(
                popWindow,
                R.id.normal_btn,
                ReadTextSizeActivity.TextSize.NORMAL);
        final FontSizeButton largeButton = new FontSizeButton(
                popWindow,
                R.id.large_btn,
                ReadTextSizeActivity.TextSize.LARGE);
        middle1 = (ImageButton) popWindow.findViewById(R.id.middle_1);
        middle2 = (ImageButton) popWindow.findViewById(R.id.middle_2);
        // Two segments sit between the three stops; index 0 joins SMALL to NORMAL and index 1
        // joins NORMAL to LARGE.
        backgrounds = new ImageButton[]{middle1, middle2};

        kd1 = (ImageButton) popWindow.findViewById(R.id.kd1);
        kd2 = (ImageButton) popWindow.findViewById(R.id.kd2);
        kd3 = (ImageButton) popWindow.findViewById(R.id.kd3);
        kds = new ImageButton[]{kd1, kd2, kd3};

        size1 = (TextView) popWindow.findViewById(R.id.size1);
        size2 = (TextView) popWindow.findViewById(R.id.size2);
        size3 = (TextView) popWindow.findViewById(R.id.size3);
        sizes = new TextView[]{size1, size2, size3};

        // Must run after the arrays above are filled, because setSize indexes backgrounds, kds and
        // sizes.
        setSize(size);
    }

    public void show(View rootView, int marginBottom) {
        // The y offset is 20 px less than marginBottom, so this popup sits 20 px lower than the
        // other bottom popups.
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, marginBottom - 20);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public PopupWindow getWindow() {
        return window;
    }

    class FontSizeButton {
        final ReadTextSizeActivity.TextSize textSize;
        final int resId;
        final ImageButton btn;

        public FontSizeButton(View rootView, int resId, final ReadTextSizeActivity.TextSize textSize) {
            this.resId = resId;
            this.textSize = textSize;
            btn = (ImageButton) rootView.findViewById(resId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSize(textSize);
                }
            });
        }
    }

    /**
     * Maps SMALL, NORMAL and LARGE to -1, 0 and 1; any other value stays 0 and is drawn like
     * NORMAL. textSize must not be null, since equals is called on it.
     */
    public void setSize(ReadTextSizeActivity.TextSize textSize) {
        ReadTextSizeActivity.TextSize.setTextSize(textSize);
        int fontSize = 0;
        if (textSize.equals(ReadTextSizeActivity.TextSize.SMALL))
            fontSize = -1;
        if (textSize.equals(ReadTextSizeActivity.TextSize.NORMAL))
            fontSize = 0;
        if (textSize.equals(ReadTextSizeActivity.TextSize.LARGE))
            fontSize = 1;

        ELog.d("fontSize:" + fontSize);
        // Segment i is blue when fontSize >= i: SMALL (-1) leaves both white, NORMAL (0) colours
        // segment 0 only, and LARGE (1) colours both.
        for (int i = 0; i < backgrounds.length; i++) {
            if (fontSize < i) {
                backgrounds[i].setBackgroundResource(R.drawable.font_white_bg);
            } else {
                backgrounds[i].setBackgroundResource(R.drawable.font_blue_bg);
            }
        }
        // Shifts -1..1 to 0..2, so it can index the three markers and labels; e.g. LARGE becomes 2
        // and shows kd3 and size3.
        fontSize++;
        for (int i = 0; i < kds.length; i++) {
            if (fontSize == i) {
                kds[i].setVisibility(View.VISIBLE);
            } else {
                kds[i].setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < sizes.length; i++) {
            if (fontSize == i) {
                sizes[i].setTextColor(mContext.getResources().getColor(R.color.font_light));
            } else {
                sizes[i].setTextColor(mContext.getResources().getColor(R.color.font_normal));
            }
        }
        // Sent after every size change, including the one in the constructor, so receivers can
        // redraw text at the stored size.
        Intent updateWebView = new Intent("BROADCAST_UPDATE_WEBVIEW");
        mContext.sendBroadcast(updateWebView);
    }
}
