/*
 * Configures a WebView for reading article HTML with JavaScript enabled. Network images are held
 * back until a page finishes and then released only when the picture setting allows, and every
 * link the page tries to open is handed to an ACTION_VIEW intent instead. Page script calls back
 * through the bridge named XG to open the article's pictures in a photo pager or a video in a
 * player activity; the picture path needs setArticle first. Touches pass through a gesture
 * detector that turns long vertical flings into ScrollCallback calls while the WebView keeps its
 * own scrolling.
 */
package com.renvanex.reader.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.OverScroller;

import com.renvanex.reader.NewsVideoActivity;
import com.renvanex.reader.PhotoViewPagerActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.ReadModeActivity;
import com.renvanex.reader.model.Article;
import com.renvanex.reader.utils.ELog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsWebView extends WebView {


    private WebSettings settings;

    private Context mContext;

    private Article article;


    private ScrollCallback scrollCallback;

    /**
     * Notified by DefaultOnGestureListener: scrollUp when the finger flings upward, scrollDown
     * when it flings downward.
     */
    public interface ScrollCallback {
        public void scrollUp();

        public void scrollDown();
    }

    public NewsWebView(Context context) {
        super(context);
        init(context);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The article whose picture list viewImages reads; while it is null, image taps from the page
     * do nothing.
     */
    public void setArticle(Article article){
        this.article = article;
    }

    public void setScrollCallback(ScrollCallback scrollCallback){
        this.scrollCallback = scrollCallback;
    }

    private OverScroller mScroller;

    private GestureDetector mGestureDetector;

    public void init(Context context) {

        this.mContext = context;

        this.mScroller = new OverScroller(context);
        this.mGestureDetector = new GestureDetector(mContext, new DefaultOnGestureListener());

        // backgroud
        setBackgroundResource(R.color.read_bg);

        // scrollbar style
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        settings = this.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images start blocked; onPageFinished lifts the block only when the picture
        // setting is on, so with pictures off they stay blocked.
        settings.setBlockNetworkImage(true);

        ELog.d("新闻内页是否加载图片:"+ReadModeActivity.ReadModel.showPic());
        // Fixed when the view is created, whereas onPageFinished re-reads the same setting on
        // every page load.
        settings.setLoadsImagesAutomatically(ReadModeActivity.ReadModel.showPic());

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        setFocusable(true);
        // Exposes JavaScriptInterface to page script as the global object XG, so the HTML must
        // call XG.viewImages or XG.viewVideo by those exact names.
        addJavascriptInterface(new JavaScriptInterface(), "XG");

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links leave the article for the browser, so outside pages never get the XG bridge.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (ReadModeActivity.ReadModel.showPic()){
                    settings.setBlockNetworkImage(false);
                }

            }
        });
    }

    class JavaScriptInterface {

        /**
         * Opens the photo pager on the tapped image. Picture URLs are collected in article order,
         * and the tapped URL's index becomes the start position. For pictures a, b, c and a tap on
         * b, the position is 1; a URL not in the list gives -1.
         */
        @SuppressWarnings("unused")
        public void viewImages(String imageUrl) {
            ELog.d("image url:" + imageUrl);
            Intent intent = new Intent(NewsWebView.this.mContext, PhotoViewPagerActivity.class);
            if(article != null){
                List<Article.Picture> pictures = article.getPictures();
                if(pictures != null && !pictures.isEmpty()){
                    List<String> urls = new ArrayList<String>();
                    for (Article.Picture p : pictures){
                        urls.add(p.getUrl());
                    }
                    intent.putExtra("PHOTO_VIEW_PICTURES", (Serializable) pictures);
                    intent.putExtra("PHOTO_POSITION", urls.indexOf(imageUrl));
                    NewsWebView.this.mContext.startActivity(intent);
                }
            }
        }

        /**
         * Passes the URL from the page straight to the video activity as NEWS_VIDEO_PATH.
         */
        @SuppressWarnings("unused")
        public void viewVideo(String videoUrl) {
            ELog.d("video url:" + videoUrl);
            Intent intent = new Intent(NewsWebView.this.mContext, NewsVideoActivity.class);
            intent.putExtra("NEWS_VIDEO_PATH",videoUrl);
            NewsWebView.this.mContext.startActivity(intent);
        }
        @SuppressWarnings("unused")

        public void refresh() {
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored and super still runs, so flings reach the callback
        // without stopping the WebView's own scrolling or link taps.
        mGestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Loads an HTML string as UTF-8 text/html with no base URL.
     */
    public void refresh(String newsContent) {

        loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null);

    }


    class DefaultOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent start, MotionEvent finishe, float velocityX, float velocityY) {
            if (start == null || finishe == null) {
                return false;
            }
            // Positive when the finger moved up: a start y of 500 and an end y of 380 give 120, so
            // scrollUp; 380 to 500 gives -120, so scrollDown.
            int dY = (int) (start.getY() - finishe.getY());

            if (dY >= 100) {
                if(scrollCallback != null){
                    scrollCallback.scrollUp();
                }
            } else if (dY < -100) {
                if(scrollCallback != null){
                    scrollCallback.scrollDown();
                }
            } else {
                // Flings with dY from -100 up to 99 are too short and are not consumed.
                return false;
            }
            return true;
        }
    }


}
