/*
 * Shows a progress view while a subclass's request runs, then puts the subclass's layout into a
 * ViewStub and hands it the raw response. onCreate sets the shared layout, shows progress, hides
 * content and calls refresh with a private listener. The same listener is reused when the empty
 * view is tapped. Its callbacks switch visibility between progress and content. On a response it
 * inflates the stub with getStubViewId and calls onRefreshComplete.
 */
package com.renvanex.reader.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;

public abstract class BaseViewStubActivity extends BaseActivity {
    //model
    private APIAgent.OnRequestFinishedListener onRequestFinishedListener = new LikeNeteaseFinishedListener();
    //view
    private View progressContainer;
    private View contentContainer;
    private View emptyView;
    private View inflated;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_load_content_layout);
        progressContainer = findViewById(R.id.progressContainer);
        contentContainer = findViewById(R.id.contentContainer);
        emptyView = findViewById(R.id.emptyContainer);
        // Starts in the loading state: progress shown, content hidden until the listener reports a
        // response or an error.
        progressContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(onRequestFinishedListener);
            }
        });
        refresh(onRequestFinishedListener);
    }

    /**
     * Layout resource that replaces the loader_content stub when a response arrives.
     */
    protected abstract int getStubViewId();

    /**
     * Subclasses start their request here and must report through the given listener, or the
     * progress view is never replaced.
     */
    protected abstract void refresh(APIAgent.OnRequestFinishedListener listener);

    /**
     * Receives the root view inflated from getStubViewId, plus the request and its unparsed JSON
     * body.
     */
    protected abstract void onRefreshComplete(View inflated, APIRequest request, String jsonStr);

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
            contentContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // The stub is looked up at response time, and inflate swaps it in its parent for the
            // chosen layout and returns that layout's root.
            ViewStub viewStub = (ViewStub) findViewById(R.id.loader_content);
            viewStub.setLayoutResource(getStubViewId());
            inflated = viewStub.inflate();
            onRefreshComplete(inflated, request, jsonStr);
        }

        /**
         * Hides progress and shows the content container; the empty view's visibility is left as
         * it was.
         */
        private void showRetry() {
            progressContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }

        private void showProgress() {
            progressContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
    }
}
