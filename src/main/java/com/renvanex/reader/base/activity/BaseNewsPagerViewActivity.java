/*
 * Shows a swipeable pager of the news articles passed in through the intent, with a bottom bar for
 * sharing, rating an article with a face, and a more menu for collecting and subscribing. fontNews
 * and newsPosition track the page on screen; onPageSelected updates them, the popup states, the
 * face icon and the reading history, whose entries are timed and reported through agent. Two
 * flings past the last article call the subclass's fetchNews, and two past the first finish the
 * activity, handing newsPosition + 1 and the whole list back as the result. Subclasses supply
 * fetchNews and grow the pager with updateListView and move2NextPage.
 */
package com.renvanex.reader.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.RetweetActivity;
import com.renvanex.reader.adapter.NewsFragmentPagerAdapter;
import com.renvanex.reader.base.view.FacePopWindow;
import com.renvanex.reader.base.view.MorePopWindow;
import com.renvanex.reader.base.view.NewsWebView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.Face;
import com.renvanex.reader.model.MyFeelings;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;
import com.renvanex.reader.utils.BitmapUtils;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseNewsPagerViewActivity extends BaseGestureActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * ViewPager keeps this many pages alive on each side of the current one, so nearby articles
	 * are not rebuilt when the user swipes back.
	 */
	private final static int OFF_SCREEN_PAGE_LIMIT = 3;
	/**
	 * Milliseconds the more popup stays open after a text size change.
	 */
	private final static int WINDOW_DELAY_TIME = 500;
	/**
	 * Result extra key; its value is always newsPosition + 1.
	 */
	public final static String LIST_VIEW_SELECTION = "LIST_VIEW_SELECTION";
	protected String originalColumnsId;
	protected int newsPosition;
	protected LoadingDialog loadingDialog;
	protected News fontNews;
	private ViewPager mPager;
	private ImageView bannerLine;
	private ImageButton shareBtn, moreBtn, faceBtn, backBtn;
	private FacePopWindow facePopWindow;
	private MorePopWindow morePopWindow;
	private View bottomBar;
	private Face currentFace;
	private UpdateWebViewBroadCastReceiver updateWebViewBroadCastReceiver;
	private NewsFragmentPagerAdapter newsAdapter;
	/**
	 * The edge flags are armed by a first fling at the first or last article, and the second fling
	 * then acts; onCreate sets them to true when the opening article is already at an edge, so one
	 * fling there acts at once.
	 */
	private boolean flingLeftTwice = false;
	private boolean flingRightTwice = false;
	private List<News> newsList = new ArrayList<News>();
	private boolean moved2NextPage = false;
	/**
	 * Start of the current stay; readedNews resets it each time it runs.
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Stays of this many milliseconds or less are never reported.
	 */
	private static final long READ_STAY_TIME = 2000;
	/**
	 * Every article shown, in order and with repeats; it starts with the opening article and gains
	 * one entry per page selection, so the last entry is always the article on screen.
	 */
	private List<News> readedNews = new LinkedList<News>();
	private NewsListAndPosition newsListAndPosition;
	private String topBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_viewpager);
		updateWebViewBroadCastReceiver = new UpdateWebViewBroadCastReceiver();
		originalColumnsId = getIntent().getStringExtra("ORIGINAL_COLUMNS_ID");
		if (StringUtils.isEmpty(originalColumnsId)) {
			ELog.e("originalColumnsId不能为空!!!");
		} else {
			ELog.d("originalColumnsId===================>" + originalColumnsId);
		}
		topBarTitle = getIntent().getStringExtra("NEWS_TOP_BAR_TITLE");
		// The intent must carry this object; fontNews, newsList and newsPosition all come from it.
		newsListAndPosition = (NewsListAndPosition) getIntent().getSerializableExtra("NEWS_LIST_AND_POSITION");
		fontNews = newsListAndPosition.getSelectedNews();
		readedNews.add(fontNews);
		newsList = newsListAndPosition.getNewsList();
		newsPosition = newsListAndPosition.getPosition();
		// Records for originalColumnsId which position was reached in the column.
		setReadedNewsList(newsPosition);
		initBottomBar();
		initViewPager();

		// isFirstNews and isLastNews compare ids, so an article whose id matches the first or last
		// list entry counts as being at the edge.
		if (isFirstNews()) {
			flingLeftTwice = true;
		}

		if (isLastNews()) {
			flingRightTwice = true;
		}

		setTopBarTitle(topBarTitle);

		facePopWindow = new FacePopWindow(getSelf());
		facePopWindow.setCallback(new FacePopWindow.Callback() {

			@Override
			public void handleFaceOnClick(final Face face) {
				// hideFacePopWindow restores the icon to currentFace, so the choice stays visible
				// after the popup closes.
				currentFace = face;
				faceBtn.setImageResource(face.normalSize());
				hideFacePopWindow();
				// The button icon changes before the request, so the choice shows even if the post
				// fails. The replies act on the article rated here, even after a swipe.
				final News ratedNews = fontNews;
				agent.setFace(ratedNews.getId(), face, new APIAgent.BaseRequestFinishedListener() {

					@Override
					public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
						super.onResponse(request, jsonStr, status);
						// Only a confirmed post updates the local feelings cache and then requests
						// fresh counts.
						if (isPostSuccess(jsonStr)) {
							// 本地表情更新
							ELog.d("更新表情缓存,更新新闻列表");
							MyFeelings.updateMyFeelingsListCache(ratedNews.getId(), face.getAction());

							// 远程表情更新
							agent.getFeelingsCount(ratedNews.getId(), new APIAgent.BaseRequestFinishedListener() {
								@Override
								public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									List<Face> faceList = new Face().parseJsonList(jsonStr);
									if (faceList != null && !faceList.isEmpty()) {
										// The counts go into the matching entry of newsList, which
										// is the list returned to the caller; no toast shows when
										// the count list is empty or unparsed.
										News news = News.getNewsFromList(newsList, ratedNews);
										News.addPeopleFace(news, faceList);
										MyToast.toast(getSelf(), R.string.face_success);
									}
								}
							});

						}
					}
				});

			}
		});

		morePopWindow = new MorePopWindow(getSelf(), new MorePopWindow.Callback() {

			@Override
			public void handleSetTextSize() {
				hideMorePopWindowDelay();
			}

			@Override
			public void handleCollect() {
				collectNews();
			}

			@Override
			public void handleSubscribe() {
				subscribeNews();
			}
		});

		// The menu shows the collect and subscribe states of the opening article.
		morePopWindow.setCollectStatus(fontNews.isLiked());
		morePopWindow.setSubscibeStatus(fontNews.isSubscibed());

		loadingDialog = LoadingDialog.valueOf(getSelf(), R.string.loading_next_page);
		
		// Loads the user's faces for every article in the list, replaces the cache, then sets the
		// button for the current article; errors are ignored and the icon stays as it was.
		agent.getMyFeelings(News.getIds(newsList), new APIAgent.BaseRequestFinishedListener() {

			@Override
			public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
				super.onResponse(request, jsonStr, status);
				List<MyFeelings> myFeelings = new MyFeelings().parseJsonList(jsonStr);
				MyFeelings.setMyFeelingsListCache(myFeelings);
				setMyFace();
			}
			
			@Override
			public void onError(AjaxStatus status) {
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While either popup is open, a touch only closes it (the more popup first) and is
		// consumed, so the pager never receives it.
		boolean result = true;
		if (morePopWindow.isShowing()) {
			hideMorePopWindow();
		} else if (facePopWindow.isShowing()) {
			hideFacePopWindow();
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both receivers are registered here and unregistered in onPause, so they only run while
		// the activity is in the foreground.
		registerBroadcastReceiver(updateWebViewBroadCastReceiver, "BROADCAST_UPDATE_WEBVIEW");
		registerBroadcastReceiver(getNewsDetailReceiver, "BROADCAST_GET_NEWS_DETAIL");
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(updateWebViewBroadCastReceiver);
		unregisterReceiver(getNewsDetailReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports the stay on the last history entry, the article that was on screen when the
		// activity closed.
		readedNews(readedNews.size() - 1);

		if (facePopWindow.isShowing()) {
			facePopWindow.dismiss();
		}
		if (morePopWindow.isShowing()) {
			morePopWindow.dismiss();
		}

		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.news_pager);
		// Scrolling an article up hides the bottom bar and scrolling down shows it; the isShown
		// checks keep the slide animation from restarting on each scroll event.
		newsAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), newsList, new NewsWebView.ScrollCallback() {

			@Override
			public void scrollUp() {
				if (bottomBar.isShown()) {
					hideBottomBar();
				}
			}

			@Override
			public void scrollDown() {
				if (!bottomBar.isShown()) {
					showBottomBar();
				}
			}
		});

		mPager.setAdapter(newsAdapter);
		// The listener is attached after the first setCurrentItem, so opening does not call
		// onPageSelected and the opening article is not added to the history twice.
		mPager.setCurrentItem(newsPosition);
		mPager.setOnPageChangeListener(this);
		// 当前页左右各保留3页不销毁
		mPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

	}

	private void initBottomBar() {
		bottomBar = findViewById(R.id.bottom_bar);
		bannerLine = (ImageView) findViewById(R.id.banner_line);
		shareBtn = (ImageButton) findViewById(R.id.share_btn);
		moreBtn = (ImageButton) findViewById(R.id.more_btn);
		faceBtn = (ImageButton) findViewById(R.id.face_btn);
		backBtn = (ImageButton) findViewById(R.id.back_btn);

		// Clicks on the four buttons go to onClick; hideBottomBar clears them and showBottomBar
		// sets them again.
		aq.id(shareBtn).clicked(this);
		aq.id(moreBtn).clicked(this);
		aq.id(faceBtn).clicked(this);
		aq.id(backBtn).clicked(this);

		showBannerLine();
		// 设置里关掉了导航条时, 打开文章先收起它
		if (!Spkeys.isShowNewsDetailBottomBar()) {
			hideBottomBar();
		}
	}

	private void collectNews() {
		if (fontNews != null) {
			hideMorePopWindow();
			// The request asks for the opposite of the current state; nothing changes locally
			// unless the post succeeds.
			final boolean isLiked = !fontNews.isLiked();
			agent.collectOrRemoveNews(fontNews, isLiked, new APIAgent.BaseRequestFinishedListener(getSelf(), R.string.handling) {

				@Override
				public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
					if (isPostSuccess(jsonStr)) {
						fontNews.setLiked(isLiked);
						morePopWindow.setCollectStatus(isLiked);
						// The matching newsList entry is updated as well, because newsList is what
						// finishSelf and the back key hand back to the caller.
						News news = News.getNewsFromList(newsList, fontNews);
						news.setLiked(isLiked);

						// 收藏成功,提示
						if (isLiked) {
							getLoadingDialog().setText(R.string.collect_success);
						} else {
							getLoadingDialog().setText(R.string.collect_remove);
						}
						// 清空缓存
						News.setNewsListCache("MY_COLLECT", new ArrayList<News>());
					}
				}
			});
		}
	}

	private void subscribeNews() {
		if (fontNews != null) {
			hideMorePopWindow();
			// The column is taken before the request so the reply adds or removes the one
			// belonging to the article rated when the tap happened.
			final Columns columns = fontNews.getColumnsFromNews();
			final boolean isSubscibed = !fontNews.isSubscibed();
			agent.subscribeOrRemoveColumns(fontNews, isSubscibed, new APIAgent.BaseRequestFinishedListener(getSelf(), R.string.handling) {
				@Override
				public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
					// A reply the server did not confirm only closes the dialog and changes nothing.
					if (!isPostSuccess(jsonStr)) {
						super.onResponse(request, jsonStr, status);
						return;
					}
					// 更新liked字段
					fontNews.updateLikedStatus(newsList);
					morePopWindow.setSubscibeStatus(isSubscibed);

					if (isSubscibed) {
						// A new subscription gets the order value from Columns.getMaxOrder before
						// it is added.
						columns.setOrder(Columns.getMaxOrder());
						Columns.add(columns);
						getLoadingDialog().setText(R.string.subscribe_success);
					} else {
						Columns.remove(columns);
						getLoadingDialog().setText(R.string.subscribe_remove);
					}

					// 通知列表刷新数据
					sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
				}
			});
		}
	}

	protected void updateListView(List<News> parseList) {
		// New articles go to the end, so existing pages keep their positions and newsPosition
		// stays valid.
		newsList.addAll(parseList);
		newsAdapter.setDataList(newsList);
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.share_btn:
			Intent intent = new Intent(getSelf(), RetweetActivity.class);
			intent.putExtra("NEWS", fontNews);
			startActivity(intent);
			break;
		case R.id.more_btn:
			if (morePopWindow.isShowing()) {
				hideMorePopWindow();
			} else if (facePopWindow.isShowing()) {
				hideFacePopWindow();
			} else {
				showMorePopWindow();
			}
			break;
		case R.id.face_btn:
			// The icon switches to its clicked image at once; hideFacePopWindow puts back the
			// currentFace icon.
			faceBtn.setImageResource(R.drawable.face_clicked_m);
			if (facePopWindow.isShowing()) {
				hideFacePopWindow();
			} else if (morePopWindow.isShowing()) {
				hideMorePopWindow();
			} else {
				showFacePopWindow();
			}
			break;
		case R.id.back_btn:
			finishSelf();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Menu toggles the bottom bar; a first back press ends like finishSelf, while repeated
		// back events go to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (bottomBar.isShown()) {
				hideBottomBar();
			} else {
				showBottomBar();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = getIntent();
			// Newsposition 4, for example, is returned as 5.
			int position = newsPosition + 1;
			intent.putExtra(LIST_VIEW_SELECTION, position);
			intent.putExtra("NEWS_LIST", (Serializable) newsList);
			setResult(RESULT_OK, intent);
			finish();
			startInFromLeftAnim();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only swipes and setCurrentItem after the listener is attached reach this method.
		newsPosition = position;
		showBottomBar();
		fontNews = newsList.get(position);
		readedNews.add(fontNews);
		ELog.d("既不是第一页又不是最后一页要把两个翻页的标志位置为false");
		// Away from both edges both flags clear, so arriving at the first or last article needs
		// two flings before anything happens.
		if (!isFirstNews() && !isLastNews()) {
			flingRightTwice = false;
			flingLeftTwice = false;
		}
		morePopWindow.setCollectStatus(fontNews.isLiked());
		morePopWindow.setSubscibeStatus(fontNews.isSubscibed());
		setReadedNewsList(position);
		// Reports the article just left: opening A and swiping to B gives history [A, B], and
		// index size - 2 = 0 is A.
		logUserReaded();
		
		
		//更新表情
		setMyFace();
	}

	private void setMyFace() {
		List<MyFeelings> myFeelings = MyFeelings.getMyFeelingsListCache();
		MyFeelings feel = MyFeelings.getMyFeeling(myFeelings, fontNews.getId());
		// Articles with no stored feeling show the SLEEP_CODE face.
		if (!feel.isEmpty()) {
			currentFace = Face.getInstance(feel.getAction());
		}else {
			currentFace = Face.getInstance(Face.SLEEP_CODE);
		}
		faceBtn.setImageResource(currentFace.normalSize());
	}

	private void logUserReaded() {
		// Offline, readedNews is not called and startTime is not reset, so the next measured stay
		// spans both pages.
		if (isNetAvailable()) {
			readedNews(readedNews.size() - 2);
		}
	}

	/**
	 * Sends the stay time of the history entry at historyIndex and always restarts the timer, even
	 * when nothing is sent. An article with an empty id is never reported.
	 */
	private void readedNews(int historyIndex) {
		// 计算上一页停留的时长
		long timeNow = System.currentTimeMillis();
		long duration = timeNow - startTime;
		startTime = timeNow;
		News lastNews = readedNews.get(historyIndex);
		// A stay of 3500 ms is reported with that duration; 1500 ms is not, though the timer was
		// reset either way.
		if (duration > READ_STAY_TIME && StringUtils.isNotEmpty(lastNews.getId())) {
			ELog.d("上一篇新闻标题:" + lastNews.getTitle());
			agent.readNews(lastNews.getId(), duration, new APIAgent.BaseRequestFinishedListener() {
				@Override
				public void onError(AjaxStatus status) {
				}

				@Override
				public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
					ELog.d(jsonStr);
				}
			});
		}
	}

	private void setReadedNewsList(int position) {
		// This local object, not the history field, is stored through News.setReadedNewsList.
		News.ReadedNews readedNews = new News.ReadedNews();
		readedNews.setOriginalColumnId(originalColumnsId);
		readedNews.setPosition(position);
		ELog.d("记录一下这个频道看到哪一篇文章了:" + readedNews.toString());
		News.setReadedNewsList(readedNews);
	}

	private boolean isFirstNews() {
		return fontNews.getId().equals(newsList.get(0).getId());
	}

	private boolean isLastNews() {
		return fontNews.getId().equals(newsList.get(newsList.size() - 1).getId());
	}

	@Override
	public void flingLeft() {
		// At the last article the first fling only arms flingRightTwice and the second calls
		// getMoreNews; anywhere else the flag is cleared.
		if (isLastNews() && !flingRightTwice) {
			flingRightTwice = true;
		} else if (isLastNews() && flingRightTwice) {
			getMoreNews();
		} else {
			flingRightTwice = false;
		}

	}

	private void getMoreNews() {
		if (isNetAvailable()) {
			fetchNews();
		} else {
			MyToast.netError();
		}
	}

	@Override
	public void flingRight() {
		// At the first article the first fling arms flingLeftTwice and the second finishes the
		// activity with the result set.
		if (isFirstNews() && !flingLeftTwice) {
			flingLeftTwice = true;
		} else if (isFirstNews() && flingLeftTwice) {
			finishSelf();
		} else {
			flingLeftTwice = false;
		}
	}

	public News getLastNews() {
		return newsList.get(newsList.size() - 1);
	}

	protected void move2NextPage() {
		moved2NextPage = true;
		// With the listener attached, this triggers onPageSelected, which updates fontNews, the
		// history and the bottom bar.
		mPager.setCurrentItem(newsPosition + 1);
	}

	private void finishSelf() {
		// Reuses the launching intent as the result, carrying the position and the list with any
		// articles added since opening.
		Intent intent = getIntent();
		int position = newsPosition + 1;
		intent.putExtra(LIST_VIEW_SELECTION, position);
		intent.putExtra("NEWS_LIST", (Serializable) newsList);
		setResult(RESULT_OK, intent);
		finish();
		startInFromLeftAnim();
	}

	private void hideBottomBar() {
		// Slides the bar down by its own height over 500 ms, hides it, and detaches the button
		// clicks so the hidden buttons do not respond.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);
		bottomBar.startAnimation(animate);
		bottomBar.setVisibility(View.GONE);
		aq.id(shareBtn).clicked(null);
		aq.id(moreBtn).clicked(null);
		aq.id(faceBtn).clicked(null);
		aq.id(backBtn).clicked(null);
	}

	private void showBottomBar() {
		// A zero translation undoes the slide kept by fillAfter in hideBottomBar.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		bottomBar.startAnimation(animate);
		bottomBar.setVisibility(View.VISIBLE);
		aq.id(shareBtn).clicked(this);
		aq.id(moreBtn).clicked(this);
		aq.id(faceBtn).clicked(this);
		aq.id(backBtn).clicked(this);
	}

	private void hideMorePopWindowDelay() {
		// The Handler is created on the thread that calls this, the UI thread for popup callbacks.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				hideMorePopWindow();
			}
		}, WINDOW_DELAY_TIME);
	}

	private void showMorePopWindow() {
		showBannerLine(moreBtn);
		// Both popups are anchored to the pager and offset by the bottom bar's height.
		morePopWindow.show(aq.id(R.id.news_pager).getView(), bottomBar.getHeight());
	}

	private void showFacePopWindow() {
		showBannerLine(faceBtn);
		facePopWindow.show(aq.id(R.id.news_pager).getView(), bottomBar.getHeight());
	}


	private void hideMorePopWindow() {
		morePopWindow.dismiss();
		showBannerLine();
	}

	private void hideFacePopWindow() {
		faceBtn.setImageResource(currentFace.normalSize());
		facePopWindow.dismiss();
		showBannerLine();
	}

	private void showBannerLine() {
		// Draws the banner line with no arrow position, the state shown when no popup is open.
		bannerLine.setImageBitmap(BitmapUtils.getArrowLine(this, 0, 1, 0, null));
	}

	private void showBannerLine(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centres the arrow on the button: a button at x = 100 with width 40 gives 100 - 6 + 20 =
		// 114.
		int startX = location[0] - 6 + view.getWidth() / 2;
		bannerLine.setImageBitmap(BitmapUtils.getArrowLine(this, 15, 8, startX, null));
	}

	protected abstract void fetchNews();

	/**
	 * On the font size broadcast, the adapter is told its data changed so the pages are redrawn.
	 */
	public class UpdateWebViewBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("字体大小改变的广播");

			// 更新所有的WebView界面

			// 通知更新UI
			newsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the menu states in step when a detail broadcast is for the article on screen;
	 * broadcasts for other ids are ignored.
	 */
	private BroadcastReceiver getNewsDetailReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			News newsDetail = (News) intent.getSerializableExtra("NEWS");
			if (newsDetail.getId().equals(fontNews.getId())) {
				morePopWindow.setCollectStatus(newsDetail.isLiked());
				morePopWindow.setSubscibeStatus(newsDetail.isSubscibed());
			}
		}
	};

}
