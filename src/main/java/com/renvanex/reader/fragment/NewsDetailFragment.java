/*
 * Shows one news article in a web view. If the News passed in already has content, it is rendered
 * directly. Otherwise the content is fetched by id, the first item of the reply replaces the news,
 * a deleted item shows a placeholder, and a broadcast carries the loaded news to the host.
 * Rendering builds an Article and its HTML off the main thread, then fills a template with the
 * current text size and loads the result. An empty reply or a failed request shows a retry view
 * that starts the fetch again.
 */
package com.renvanex.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.ReadTextSizeActivity;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.base.view.NewsWebView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Article;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.ProgressBarView;

import java.util.List;

public class NewsDetailFragment extends BaseFragment {
	/**
	 * An empty News by default, so after process recreation onActivityCreated can fill in its id
	 * from the arguments.
	 */
	private News news = new News();
	private NewsWebView newsWebView;
	private ProgressBarView progressBarView;
	private String newsContent;
	private NewsWebView.ScrollCallback scrollCallback;

	public NewsDetailFragment() {
		super();
	}

	/**
	 * The news and callback are kept through setRetainInstance, and the news id in the arguments
	 * too. After process recreation the no-argument constructor runs, and news is an empty News
	 * that takes its id from the arguments.
	 */
	public NewsDetailFragment(News news, NewsWebView.ScrollCallback scrollCallback) {
		super();
		setRetainInstance(true);
		this.news = news;
		this.scrollCallback = scrollCallback;
		Bundle args = new Bundle();
		args.putString("NEWS_ID", news.getId());
		setArguments(args);
	}
	public static NewsDetailFragment newInstance(News news,
			NewsWebView.ScrollCallback scrollCallback) {
		return new NewsDetailFragment(news, scrollCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_article_webview, null);
		newsWebView = (NewsWebView) v.findViewById(R.id.news_detail_web_view);
		newsWebView.setScrollCallback(scrollCallback);
		progressBarView = (ProgressBarView) v
				.findViewById(R.id.progress_container);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing id means the no-argument constructor ran, and the id is taken from the
		// arguments written by the other constructor.
		if (news.getId() == null) {
			news.setId(getArguments().getString("NEWS_ID"));
		}
		if (StringUtils.isNotBlank(news.getContent())) {
			ELog.d("新闻内容从内存中获取");
			renderNewsPager(news);
		} else {
			ELog.d("新闻内容从服务器端获取");
			getNewsContent();
		}
	}

	private void getNewsContent() {
		APIAgent.newInstance(getActivity()).getNewsContent(
				news.getId(),
				APIRequest.httpGetRequest(),
				new APIAgent.OnRequestFinishedListener() {

					@Override
					public void onRequest(APIRequest request) {
						progressBarView.showProgress();
					}

					@Override
					public void onResponse(APIRequest request, String jsonStr,
							AjaxStatus status) {
						// An empty response, or one with no news, offers the same retry as a
						// failed request.
						if (StringUtils.isNotEmpty(jsonStr)) {
							// Parsed with the current news object; only the first item of the
							// result is used.
							List<News> newsList = news.parseJsonList(jsonStr);
							if (newsList != null && !newsList.isEmpty()) {
								News.addPeopleFace( newsList);
								news = newsList.get(0);
								/**
								 *  	不能获取新闻内容
								 */
								if (news.getStatus() == News.DELETED) {
									progressBarView
											.showHolderView(R.drawable.news_not_found_view);
								} else {
									progressBarView.hide();
									renderNewsPager(news);
								}
								Intent intent = new Intent(
										"BROADCAST_GET_NEWS_DETAIL");
								intent.putExtra("NEWS", news);
								// A page left before the reply came is detached and has no
								// screen to tell.
								if (getActivity() != null) {
									getActivity().sendBroadcast(intent);
								}
								return;
							}
						}
						// Both an empty reply and one with no items end up here, on the same retry
						// view as a network error.
						onError(status);
					}

					@Override
					public void onError(AjaxStatus status) {
						progressBarView.showRetryView(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retry repeats the whole request for the same news id.
								getNewsContent();
							}
						});
					}

				});
	}

	private void renderNewsPager(final News news) {
		new SafeAsyncTask<News>(getActivity()) {
			Article article;

			@Override
			protected void safePostExecute() {
				progressBarView.hide();
				newsWebView.setVisibility(View.VISIBLE);
				// newsContent is the field set in doInBackground. If it is empty, the web view is
				// shown with nothing loaded.
				if (StringUtils.isNotEmpty(newsContent)) {
					refresh(article.replaceTemplate(newsContent,
							ReadTextSizeActivity.TextSize.getTextSize()));
				}
			}
			@Override
			protected Void doInBackground(News... params) {
				article = Article.valueOf(params[0]);
				// The article is handed to the web view before the HTML is built.
				newsWebView.setArticle(article);
				ELog.d("异步解析新闻内容");
				newsContent = article.parseHTML();
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressBarView.showProgress();
			}
		}.execute(news);
	}

	private void refresh(String newsContent) {
		// With no base URL, the HTML string is loaded directly as UTF-8 text/html.
		newsWebView.loadDataWithBaseURL(null, newsContent, "text/html",
				"UTF-8", null);
	}

}
