/*
 * Loads the column list of one category and then hands it to a ColumnsListFragment. fetchContent
 * takes the category from the constructor or from the arguments and requests the list; the
 * listener shows progress when the request starts and a retry view on error. On a response, MyTask
 * parses the JSON in the background and updates the per-category column cache. It then calls
 * switchContent with the category and the parsed list.
 */
package com.renvanex.reader.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseStubFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Category;
import com.renvanex.reader.model.Columns;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ColumnsListFragmentStub extends BaseStubFragment {
    /**
     * Holds the task started by the latest response; each response starts a new one.
     */
    private MyTask task ;
    /**
     * The category must be set, because fetchContent reads its id. It is kept in the arguments
     * too, so a stub the system rebuilds with the no-argument constructor finds it there.
     */
    public ColumnsListFragmentStub(Category category){
       this.category = category ;
       Bundle args = new Bundle();
       args.putSerializable("CATEGORY", category);
       setArguments(args);

    }

    private Category category;
    /**
     * Leaves category null, so fetchContent has to read it from the CATEGORY argument.
     */
    public ColumnsListFragmentStub(){
    }
    @Override
    protected void fetchContent() {

        // Without a category field and without a CATEGORY argument, the getId call below throws.
        if (category == null) {
            category = (Category) getArguments().getSerializable("CATEGORY");
        }
        agent.getColumnsList(category.getId(), APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener(){

            @Override
            public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                super.onResponse(request, jsonStr, status);
                task  = new MyTask(getActivity()) ;
                task.execute(jsonStr);

            }

            @Override
            public void onRequest(APIRequest request) {
                super.onRequest(request);
                showProgress();
            }

            @Override
            public void onError(AjaxStatus status) {
                showRetry();
            }
        });
    }

    private class MyTask extends SafeAsyncTask<String> {
        List<Columns> parseList = new ArrayList<Columns>() ;

        public MyTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            parseList = new Columns().parseJsonList(params[0]);
            // The cache is replaced only when the parsed list has entries and differs from the
            // cached one, compared as collections of equal elements. An empty parse keeps the old
            // cache, but safePostExecute still passes the empty list on.
            if (!parseList.isEmpty() && !CollectionUtils.isEqualCollection(parseList,Columns.getColumnsListCache(category.getId()))) {
                Columns.setColumnsListCache(category.getId(),parseList);
            }
            return null;
        }
        @Override
        protected void safePostExecute() {
                // Builds the next fragment from parseList as doInBackground left it, not from the
                // cache.
                switchContent(new ColumnsListFragment(category,parseList),"ColumnsListFragment");
            }
    }


}
