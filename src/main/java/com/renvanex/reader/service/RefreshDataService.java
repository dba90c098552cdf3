/*
 * Runs background data refreshes requested by start intents, where an integer action extra picks
 * what to do. It can refresh the subscribed column list, refresh every subscribed column's news
 * cache, refresh the saved-news list, or subscribe to columns. The refreshes send asynchronous API
 * requests through one agent, parse the response in a CommonTask and write the model caches. They
 * then broadcast a refresh intent so that screens can reload.
 */
package com.renvanex.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.CommonTask;
import com.renvanex.reader.model.CollectNewsPage;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.UserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.StringUtils;

import java.util.List;

public class RefreshDataService extends IntentService{
	public static final int GET_HOT_TOPIC = 1;
	public static final int GET_MY_COLUMNS_AND_UPDATE_NEWS_LIST = 2;
	public static final int GET_MY_COLLECT = 3;
	public static final int GET_MY_COLUMNS = 4;
	public static final int SUBSCRIBE_COLUMNS = 5;

	private MyAQuery aq;
	private APIAgent agent;

	public RefreshDataService() {
		super("RefreshDataService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		aq = new MyAQuery(this);
		// The agent is built once per service instance and reused for every intent handled.
		agent = APIAgent.newInstance(aq,this);
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing extra yields 0, which matches no case, so the intent does nothing.
		int action = intent.getIntExtra("SERVICE_REFRESH_DATA", 0);

		switch(action){
		case GET_HOT_TOPIC:
			NetUtils.isAvailable();
			break;
		case GET_MY_COLUMNS_AND_UPDATE_NEWS_LIST:
			if(NetUtils.isAvailable() && NetUtils.isWifi()){ //only wifi update all newslist underlying side 
				// The callback runs inside the account task's doInBackground step after the
				// subscription list is saved, so the news blocks are fetched there one column
				// after another.
				getMyColumnsList(new GetMyColumnsCallback() {
					@Override
					public void callback(List<Columns> columnsList) {
						if(columnsList == null || columnsList.isEmpty()){
							return;
						}
						for (Columns columns : columnsList) {
							String jsonStr = agent.getNewsListBlock(columns.getId());
							if(StringUtils.isNotEmpty(jsonStr)){
								List<News> newsList = new News().parseJsonList(jsonStr);
								if(newsList != null && !newsList.isEmpty()){
									//add keep face array
									News.addPeopleFace(newsList);
								}
								// The cache entry is replaced whenever a block string came back,
								// even if parsing produced an empty list; a blank response leaves
								// the old cache untouched.
								News.setNewsListCache(columns.getId(), newsList);
								ELog.d("更新了"+columns.getName()+"频道的新闻");
							}
						}
					}
				});
			}
			break;
		case GET_MY_COLLECT:
			if(NetUtils.isAvailable()){
				getMyCollectNewsList();
			}
			break;
		case GET_MY_COLUMNS:
			if(NetUtils.isAvailable()){
				getMyColumnsList(null);
			}
			break;
		case SUBSCRIBE_COLUMNS:
			if(NetUtils.isAvailable()){
				List<String> columnsIds = intent.getStringArrayListExtra("SUBSCIBE_IDS");
				subscribeColumns(columnsIds);
			}
			break;
		}


	}
	
	/**
	 * 订阅
	 * @param columnsIds
	 */
	private void subscribeColumns(List<String> columnsIds){
		// One subscribe request is issued per id, in list order.
		for (String columnsId : columnsIds) {
			agent.subscribeColumn(columnsId);
		}
	}

	/**
	 * 获取收藏的新闻列表 时时更新 
	 */
	private void getMyCollectNewsList(){
		APIParams.APIPages pages = new APIParams.APIPages();
		// Only the first page is refreshed: 25 items starting at offset 0.
		pages.setCount(25);
		pages.setOffset(0);
		agent.getCollectNewsList(pages,APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener(){

			// Failures are ignored, so the cache stays as it was and no refresh broadcast is sent.
			@Override
			public void onError(AjaxStatus status) {

			}

			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				super.onResponse(request, jsonStr, status);
				new CommonTask<String>(){

					@Override
					protected void onPostExecute(Void result) {
						sendBroadcast(new Intent("BROADCAST_MY_COLLECT_LIST_REFRESH"));
					}

					@Override
					protected Void doInBackground(String... params) {
						ELog.d("后台线程更新我的收藏列表");
						List<News>  collect = CollectNewsPage.parseAndSetLiked(params[0]);
						// An empty parse keeps the previous MY_COLLECT cache, but the refresh
						// broadcast is still sent from onPostExecute.
						if(!collect.isEmpty()){
							News.setNewsListCache("MY_COLLECT", collect);
						}
						return null;
					}

				}.execute(jsonStr);
			}

		});
	}

	/**
	 * 获取订阅列表 实时更新
	 */
	private void getMyColumnsList(final GetMyColumnsCallback callback){
		agent.getAccountInfo(APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener(){

			// As with the saved-news request, errors are silent and leave the stored subscriptions
			// unchanged.
			@Override
			public void onError(AjaxStatus status) {

			}

			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				super.onResponse(request, jsonStr, status);
				new CommonTask<String>(){
					@Override
					protected void onPostExecute(Void result) {
						sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
					}
					@Override
					protected Void doInBackground(String... params) {
						ELog.d("后台线程更新我的订阅列表");
						UserInfo info = new UserInfo().parseJsonStr(params[0]);
						List<Columns> myColumns = info.getSubscribed_columns();
						// Only a non-empty list is saved, so an account with no subscriptions
						// keeps the old stored list; the callback still receives the raw value,
						// which may be null or empty.
						if(myColumns != null && !myColumns.isEmpty()){
							Columns.saveSubscibeList(myColumns);
						}

						//执行后需要执行的操作
						if(callback != null){
							callback.callback(myColumns);
						}

						return null;
					}

				}.execute(jsonStr);
			}

		});
	}

	/**
	 * Lets a caller chain work after the subscription list is parsed; the list passed in may be
	 * null or empty.
	 */
	private interface GetMyColumnsCallback{
		void callback(List<Columns> columnsList);
	}
}
