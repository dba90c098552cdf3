/*
 * Loads the first page of the user's collected news behind a progress view and a retry view. It
 * writes the page to the "MY_COLLECT" cache and then either switches to CollectNewsListFragment or
 * shows the empty placeholder. The background task is cancelled when the view is destroyed.
 */
package com.renvanex.reader.fragment;

import android.app.Activity;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.base.activity.BaseStubFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.CollectNewsPage;
import com.renvanex.reader.model.News;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CollectNewsListFragmentStub extends BaseStubFragment {
    /**
     * Holds the task for the latest response so onDestroyView can cancel it.
     */
    private MyTask task;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null && !task.isCancelled()) {
            task.cancel(false);
        }
    }

    @Override
    protected void fetchContent() {
        APIParams.APIPages pages = new APIParams.APIPages();
        // Same page size and starting offset that CollectNewsListFragment uses for its refresh.
        pages.setCount(CollectNewsListFragment.COLLECT_NEWS_LIST_SIZE);
        pages.setOffset(CollectNewsListFragment.COLLECT_NEWS_FIST_OFFSET);
        agent.getCollectNewsList(pages, APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener() {
            @Override
            public void onResponse(APIRequest request, String json, AjaxStatus status) {
                super.onResponse(request, json, status);
                task = new MyTask(getActivity());
                task.execute(json);
            }

            @Override
            public void onRequest(APIRequest request) {
                super.onRequest(request);
                showProgress();
            }

            @Override
            public void onError(AjaxStatus status) {
                // The retry view comes from the base class; onRequest and onError here only switch
                // between the base class's views.
                showRetry();
            }

        });
    }

    private class MyTask extends SafeAsyncTask<String> {
        List<News> parseList = new ArrayList<>();

        public MyTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            parseList = CollectNewsPage.parseAndSetLiked(params[0]);
            News.addPeopleFace(parseList);
            // The cache is written even when the parsed list is empty.
            News.setNewsListCache("MY_COLLECT", parseList);
            return null;
        }

        @Override
        protected void safePostExecute() {
            if (!parseList.isEmpty()) {
                // The new fragment reads the "MY_COLLECT" cache written in doInBackground just
                // before, rather than the list passed to it.
                switchContent(new CollectNewsListFragment(parseList), CollectNewsListFragment.FRAGMENT_TAG);
            } else {
                showEmpty(R.drawable.not_collect_any_news);
            }
        }
    }

}
