/*
 * Base frame that shows a progress state, asks the subclass to start a request, and swaps in real
 * content when a response arrives. On success it inflates the subclass layout into the ViewStub
 * with id loader_content and passes that view, the request and the body to onRefreshComplete.
 * Errors and empty bodies hide the progress view, and tapping the empty view starts another
 * request with the same listener.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;

import org.apache.commons.lang.StringUtils;

public abstract class StubView extends FrameLayout {
    /**
     * Layout inflated into the stub on success; only the two-argument constructor sets it, and the
     * others leave it 0.
     */
    private int studLayoutId;

    private View realView;

    private View progressContainer;
    private View contentContainer;
    private View emptyView;
    private Context mContext;
    /**
     * Initialized before any constructor body runs, so it is ready when setupViews starts the
     * first request.
     */
    private APIAgent.OnRequestFinishedListener onRequestFinishedListener = new LikeNeteaseFinishedListener();


    public StubView(Context context) {
        super(context);
        setupViews(context);
    }

    public StubView(Context context, int studLayoutId) {
        super(context);
        this.studLayoutId = studLayoutId;
        setupViews(context);
    }

    public StubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        mContext = context;
        View v = LayoutInflater.from(getContext()).inflate(R.layout.base_load_content_layout, null);
        progressContainer = v.findViewById(R.id.progressContainer);
        contentContainer = v.findViewById(R.id.contentContainer);
        emptyView = v.findViewById(R.id.emptyContainer);

        progressContainer.setVisibility(VISIBLE);
        contentContainer.setVisibility(GONE);

        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(onRequestFinishedListener);
            }
        });
        addView(v);


        // The first request starts during construction, before a subclass's own fields or
        // constructor body are set, so refresh implementations can only rely on state that already
        // exists outside the subclass.
        refresh(onRequestFinishedListener);
    }

    protected abstract void refresh(APIAgent.OnRequestFinishedListener onRequestFinishedListener);

    protected abstract void onRefreshComplete(View viewstub, APIRequest request , String jsonStr);

    private class LikeNeteaseFinishedListener extends APIAgent.BaseRequestFinishedListener {

        @Override
        public void onRequest(APIRequest request) {
            showProgress();
        }

        @Override
        public void onError(AjaxStatus status) {
            showRetry();
        }

        @Override
        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {

            // commons-lang isNotEmpty rejects only null and the zero-length string, so a body of
            // nothing but spaces still counts as content.
            if (jsonStr == null || !StringUtils.isNotEmpty(jsonStr)) {
                showRetry();
            } else {
                contentContainer.setVisibility(VISIBLE);
                progressContainer.setVisibility(GONE);
                emptyView.setVisibility(GONE);

                ViewStub viewStub = (ViewStub) StubView.this.findViewById(R.id.loader_content);
                viewStub.setLayoutResource(studLayoutId);
                // inflate replaces the ViewStub in the hierarchy with the new layout and returns
                // that layout's root.
                realView = viewStub.inflate();
                StubView.this.onRefreshComplete(realView, request, jsonStr);
            }

        }

        private void showRetry() {
            progressContainer.setVisibility(GONE);
            contentContainer.setVisibility(VISIBLE);
        }

        private void showProgress() {
            progressContainer.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
        }
    }
}
