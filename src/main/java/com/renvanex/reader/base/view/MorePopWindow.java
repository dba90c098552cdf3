/*
 * Popup menu with subscribe and collect buttons and three font-size icons. One onClick handles all
 * five views. Subscribe and collect are passed to Callback, and the font icons call setFontSize.
 * setFontSize swaps the icons, stores the size, broadcasts BROADCAST_UPDATE_WEBVIEW and calls
 * handleSetTextSize. The constructor calls setFontSize with the stored size, so the callback runs
 * once before the caller gets the window. Clicks are ignored, with a network-error toast, whenever
 * NetUtils reports no network.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvanex.reader.R;
import com.renvanex.reader.ReadTextSizeActivity;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.widgets.MyToast;

public class MorePopWindow implements View.OnClickListener {
    private Context mContext;
    private PopupWindow window;
    private ImageView fontSmall;
    private ImageView fontNormal;
    private ImageView fontLarge;

    private Button subscibeBtn;
    private Button collectBtn;

    private Callback mCallback;

    /**
     * Host hooks; handleSetTextSize runs after each size change, including the one made during
     * construction.
     */
    public interface Callback {
        public void handleSubscribe();

        public void handleCollect();

        public void handleSetTextSize();

    }

    public MorePopWindow(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        View popWindow = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.window_more, null);
        window = new PopupWindow(popWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        fontSmall = (ImageView) popWindow.findViewById(R.id.font_size_small);
        fontNormal = (ImageView) popWindow.findViewById(R.id.font_size_normal);
        fontLarge = (ImageView) popWindow.findViewById(R.id.font_size_large);
        subscibeBtn = (Button) popWindow.findViewById(R.id.subscibe_btn);
        collectBtn = (Button) popWindow.findViewById(R.id.collect_btn);
        subscibeBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        fontSmall.setOnClickListener(this);
        fontNormal.setOnClickListener(this);
        fontLarge.setOnClickListener(this);
        // Runs after mCallback is assigned, because setFontSize calls it; a null callback would
        // throw here.
        setFontSize(ReadTextSizeActivity.TextSize.getTextSize());
    }

    /**
     * Swaps the collect button's top icon and label between the collected and not-collected
     * states; the window does not track the state itself.
     */
    public void setCollectStatus(boolean collected) {
        if (collected) {
            collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.menu_icon_my_collect_on), null, null);
            collectBtn.setText("\u5df2\u6536\u85cf");
        } else {
            collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.menu_icon_my_collect_off), null, null);
            collectBtn.setText("\u6536\u85cf");
        }
    }

    /**
     * Same pattern as setCollectStatus, applied to the subscribe button's icon and label.
     */
    public void setSubscibeStatus(boolean subscibed) {
        if (subscibed) {
            subscibeBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.menu_icon_my_column_on), null, null);
            subscibeBtn.setText("\u5df2\u8ba2\u9605");
        } else {
            subscibeBtn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.menu_icon_my_column_off), null, null);
            subscibeBtn.setText("\u8ba2\u9605");
        }
    }

    /**
     * Each case turns on exactly one icon and sets the other two to off. Switching on a null enum
     * throws NullPointerException.
     */
    public void setFontSize(ReadTextSizeActivity.TextSize textSize) {
        switch (textSize) {
            case SMALL:
                fontSmall.setImageResource(R.drawable.font_reduce_on);
                fontNormal.setImageResource(R.drawable.font_off);
                fontLarge.setImageResource(R.drawable.font_increase_off);
                break;
            case NORMAL:
                fontSmall.setImageResource(R.drawable.font_reduce_off);
                fontNormal.setImageResource(R.drawable.font_on);
                fontLarge.setImageResource(R.drawable.font_increase_off);
                break;
            case LARGE:
                fontSmall.setImageResource(R.drawable.font_reduce_off);
                fontNormal.setImageResource(R.drawable.font_off);
                fontLarge.setImageResource(R.drawable.font_increase_on);
                break;
        }
        // The size is stored even if the switch matched no case, and then the broadcast goes out
        // as in FontSizeWindow.
        ReadTextSizeActivity.TextSize.setTextSize(textSize);
        Intent updateWebView = new Intent("BROADCAST_UPDATE_WEBVIEW");
        mContext.sendBroadcast(updateWebView);
        // Called on every size change, so the host can react, for example by closing the menu.
        mCallback.handleSetTextSize();
    }

    public void show(View rootView, int marginBottom) {
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, marginBottom);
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

    @Override
    public void onClick(View v) {
        // The network check comes before the id switch, so font-size taps are also blocked while
        // offline.
        if (!NetUtils.isAvailable()) {
            MyToast.netError();
            return;
        }
        // Ids that match no case fall through and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.subscibe_btn:
                mCallback.handleSubscribe();
                break;
            case R.id.collect_btn:
                mCallback.handleCollect();
                break;
            case R.id.font_size_small:
                setFontSize(ReadTextSizeActivity.TextSize.SMALL);
                break;
            case R.id.font_size_normal:
                setFontSize(ReadTextSizeActivity.TextSize.NORMAL);
                break;
            case R.id.font_size_large:
                setFontSize(ReadTextSizeActivity.TextSize.LARGE);
                break;
        }
    }
}
