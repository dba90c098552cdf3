/*
 * Loads the next, older page of news while the user pages through articles, asking for items older
 * than the last loaded one in the original column.
 */
package com.renvanex.reader;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;

import java.util.List;

public class NewsPagerViewActivity extends BaseNewsPagerViewActivity {
	/**
	 * Guards against overlapping requests: it is cleared when a request starts and set again on an
	 * error or a non-empty page. An empty or unparsable page leaves it false, so later fetchNews
	 * calls return at once.
	 */
	boolean canFetch = true;

	@Override
	public void fetchNews() {
		//防止重复请求
		if(!canFetch){
			return;
		}
		ELog.d("加载更多新闻");
		APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams();
		params.setColumnId(originalColumnsId);
		News news = getLastNews();
		params.setOlder(news.getOrder());
		agent.getNewsListRefreshRequest(params, APIRequest.httpGetRequest(),
				new APIAgent.BaseRequestFinishedListener(loadingDialog) {
					@Override
					public void onError(AjaxStatus status) {
						super.onError(status);
						canFetch = true;
					}

					@Override
					public void onRequest(APIRequest request) {
						super.onRequest(request);
						canFetch = false;
					}

					@Override
					public void onResponse(APIRequest request, String jsonStr,
							AjaxStatus status) {
						super.onResponse(request, jsonStr, status);
						List<News> parseList = fontNews.parseJsonList(jsonStr);
						if (parseList != null && !parseList.isEmpty()) {
							canFetch = true;
							updateListView(parseList);
							move2NextPage();
						}
					}
				});
	}
}
