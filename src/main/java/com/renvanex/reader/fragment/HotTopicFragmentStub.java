/*
 * Fetches the top news once, caches the non-empty result under "TOP_NEWS", and then switches to
 * HotTopicFragment, whose onActivityCreated finds that cache and shows it without a second
 * request. The request shows progress while running and the retry view on error. An empty reply
 * only shows a toast and keeps this stub in place. The parse task is held so that destroying the
 * view can cancel it.
 */
package com.renvanex.reader.fragment;

import android.app.Activity;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseStubFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.News;
import com.renvanex.reader.widgets.MyToast;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HotTopicFragmentStub extends BaseStubFragment {
	
	private MyTask task;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null && !task.isCancelled()) {
			// cancel(false) does not interrupt a parse already running; it only marks the task
			// cancelled.
			task.cancel(false);
		}
	}

	@Override
	protected void fetchContent() {
		agent.getNewsListRefreshRequest("TOP_NEWS",
				new APIAgent.BaseRequestFinishedListener() {

					@Override
					public void onRequest(APIRequest request) {
						super.onRequest(request);
						showProgress();
					}

					@Override
					public void onResponse(APIRequest request, String jsonStr,
							AjaxStatus status) {
						super.onResponse(request, jsonStr, status);
						// Kept in a field so onDestroyView can cancel it.
						task = new MyTask(getActivity());
						task.execute(jsonStr);
					}

					@Override
					public void onError(AjaxStatus status) {
						showRetry();
					}
				});
	}

	private class MyTask extends SafeAsyncTask<String> {

		List<News> parseList = new ArrayList<News>();

		public MyTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Void doInBackground(String... params) {
			parseList = new News().parseJsonList(params[0]);
			News.addPeopleFace(parseList);
			if (parseList != null && !parseList.isEmpty()) {
				News.setNewsListCache("TOP_NEWS", parseList);
			}

			return null;
		}

		@Override
		protected void safePostExecute() {
			if (parseList.isEmpty()) {
				MyToast.toast(getActivity(),
						"热点推荐没有数据，让服务器端查原因!");
			} else {
				// Replaces this stub with the list screen, which reads the cache filled in
				// doInBackground.
				switchContent(HotTopicFragment.newInstance(),
						HotTopicFragment.FRAGMENT_TAG);
			}
		}

	}
}
