/*
 * Pager over collected news that loads more items, 25 per request, starting just after the current
 * position, and then moves to the next page when items arrive.
 */
package com.renvanex.reader;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.CollectNewsPage;
import com.renvanex.reader.model.News;
import com.renvanex.reader.widgets.MyToast;

import java.util.List;

public class CollectNewsPagerViewActivity extends BaseNewsPagerViewActivity 
{
	private APIParams.APIPages pages = new APIParams.APIPages();
	/**
	 * Cleared in onRequest and set again on an error or a non-empty response, so only one fetch
	 * runs at a time; an empty response leaves it false, and later fetches are skipped.
	 */
	boolean canFetch = true;
	@Override
	protected void fetchNews() 
	{
		if (canFetch) 
		{
			pages.setCount(25);
			// For example, at position 4 the request starts at offset 5.
			pages.setOffset(newsPosition + 1);
			agent.getCollectNewsList(pages, APIRequest.httpGetRequest(),
					new APIAgent.BaseRequestFinishedListener(loadingDialog)
					{
						@Override
						public void onError(AjaxStatus status)
						{
							super.onError(status);
							canFetch = true;
						}
						
						@Override
						public void onRequest(APIRequest request)
						{
							super.onRequest(request);
							canFetch = false;
						}
						
						@Override
						public void onResponse(APIRequest request, String jsonStr,
								AjaxStatus status) 
						{
							super.onResponse(request, jsonStr, status);
							List<News> newNews = CollectNewsPage.parseAndSetLiked(jsonStr);
							if (newNews != null && !newNews.isEmpty())
							{
								updateListView(newNews);
								move2NextPage();
								canFetch = true;
							}
							else
							{
								// Reaching this point means no more collected items were returned.
								MyToast.toast(getSelf(), R.string.already_no_collect_news);
							}
						}
					});
		}
	}

}
