/*
 * Shows one news item's body inside a loading frame. The constructor adds a NewsStubView, whose
 * base class immediately calls load() to fetch the item through the APIAgent. When a non-empty
 * response arrives, the stub layout is inflated and initNewsWebView parses it. It turns the first
 * item into an Article, fills its HTML template at the saved text size and loads the result into
 * the NewsWebView. The raw HTML is kept in newsContent, so reload() can re-render at a new text
 * size without another request.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renvanex.reader.R;
import com.renvanex.reader.ReadTextSizeActivity;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Article;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.StringUtils;

import java.util.List;

public class NewsDetailView extends FrameLayout {


    private APIAgent agent;

    private APIRequest getNewsContentRequest;

    private News news = new News();

    Article article;

    String newsContent;

    String newsId;

    private BaseNewsPagerViewActivity activity;

    NewsWebView wv;


    public NewsDetailView(Context context) {
        super(context);
        setupViews(context);
    }

    public NewsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public NewsDetailView(Context context, APIAgent agent, String newsId) {
        super(context);
        // Both fields must be assigned before setupViews, because adding the NewsStubView triggers
        // load() during construction and load() reads agent and newsId.
        this.agent = agent;
        this.newsId = newsId;
        setupViews(context);
    }

    private void setupViews(Context context) {
        // The context must be a BaseNewsPagerViewActivity; any other context throws
        // ClassCastException here.
        this.activity = (BaseNewsPagerViewActivity) context;

        NewsStubView newsView = new NewsStubView(this.activity, R.layout.activity_article_webview);

        addView(newsView);
    }

    private void load(APIAgent.OnRequestFinishedListener onRequestFinishedListener) {
        // A new request object is built on every load, including the retries started by tapping
        // the stub's empty view.
        getNewsContentRequest = APIRequest.httpGetRequest(APIRequest.GET_NEWS_CONTENT, APIGetDataPolicy.FROM_CACHE);
        agent.getNewsContent(newsId, getNewsContentRequest, onRequestFinishedListener);
    }

    private void initNewsWebView(View viewstub, String jsonStr) {

        wv = (NewsWebView) viewstub.findViewById(R.id.news_detail_web_view);

        if (StringUtils.isNotEmpty(jsonStr)) {
            List<News> newsList = news.parseJsonList(jsonStr);
            if (!newsList.isEmpty()) {
                // Only the first parsed item is used; an empty string or an empty list leaves the
                // web view without content.
                news = news.parseJsonList(jsonStr).get(0);
                article = Article.valueOf(news);
                wv.setArticle(article);
                newsContent = article.parseHTML();
                refresh(article.replaceTemplate(newsContent, ReadTextSizeActivity.TextSize.getTextSize()));
            }
        }
    }

    /**
     * Re-renders the stored HTML with the current text size, and does nothing until a load has
     * succeeded.
     */
    public void reload(){
        if(StringUtils.isNotEmpty(newsContent)){
            refresh(article.replaceTemplate(newsContent, ReadTextSizeActivity.TextSize.getTextSize()));
        }
    }

    private void refresh(String newsContent) {
        wv.loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null);
    }

    public NewsWebView getWv(){
        return wv;
    }

    class NewsStubView extends StubView {


        public NewsStubView(Context context, int studLayoutId) {
            super(context, studLayoutId);
        }

        @Override
        protected void refresh(APIAgent.OnRequestFinishedListener onRequestFinishedListener) {
            load(onRequestFinishedListener);
        }

        @Override
        protected void onRefreshComplete(View viewstub, APIRequest request, String jsonStr) {
            initNewsWebView(viewstub, jsonStr);
        }
    }


}
