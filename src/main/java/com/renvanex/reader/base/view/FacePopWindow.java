/*
 * Popup window that shows a grid of faces and reports the tapped one through Callback. The
 * constructor inflates the layout and wraps it in a full-width, content-high PopupWindow. It then
 * fills the grid's adapter from Face.getFaceList. show places the window at the bottom of the
 * given root view, and the other public methods pass straight through to the window.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renvanex.reader.R;
import com.renvanex.reader.adapter.BaseListAdapter;
import com.renvanex.reader.model.Face;

import java.util.ArrayList;
import java.util.List;

public class FacePopWindow {
    private Context mContext;
    private PopupWindow window;
    /**
     * Starts empty and is replaced in the constructor by Face.getFaceList.
     */
    private List<Face> faceList = new ArrayList<Face>();//默认表情
    private GridView faceGrid;
    private FaceAdapter faceAdapter;
    private Callback callback;

    public FacePopWindow(Context context) {
        super();
        mContext = context;
        View popWindow = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.window_face, null);
        window = new PopupWindow(popWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        faceGrid = (GridView) popWindow.findViewById(R.id.face_grid);
        faceAdapter = new FaceAdapter(mContext);
        faceGrid.setAdapter(faceAdapter);
        faceList = Face.getFaceList();
        faceAdapter.setDataList(faceList);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * With Gravity.BOTTOM, the y offset moves the popup up from the bottom edge by marginBottom
     * pixels.
     */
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

    public class FaceAdapter extends BaseListAdapter<Face> {
        public FaceAdapter(Context context) {
            super(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so each call resets the drawable, text and click listener;
            // otherwise a reused row would keep the previous face.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, null);
            }
            final Face face = getItem(position);
            Button facePic = (Button) convertView.findViewById(R.id.face_pic);
            facePic.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(face.largeSize()), null, null);
            facePic.setText(face.getMeaning());
            facePic.setTextColor(mContext.getResources().getColor(R.color.face_color));
            // The listener keeps this row's face, and callback is read at click time, so
            // setCallback may come after the window is built; while it is null, taps do nothing.
            facePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.handleFaceOnClick(face);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the face whose button was tapped in the grid.
     */
    public interface Callback {
        public void handleFaceOnClick(Face face);
    }
}
