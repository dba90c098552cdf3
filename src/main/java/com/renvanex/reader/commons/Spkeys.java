/*
 * Holds the preference keys the app uses, plus static accessors that read and write them through
 * ResourceReader and ResourceWrite. Booleans and longs are stored directly, and a default is
 * supplied on read. Objects such as the account, session, QQ token and user profiles are turned
 * into JSON with JSONUtil on write and parsed back on read. Most object setters remove the key
 * before writing the new value, and each clear method only removes its key. Most keys are fixed
 * constants, but isOpenShare, setOpenShare and the update-time methods take the key from the
 * caller.
 */
package com.renvanex.reader.commons;

import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.News;
import com.renvanex.reader.oauth.TencentAccessToken;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.ResourceWrite;
import com.renvanex.reader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预存储数据key值
 *
 */
public abstract class Spkeys {

	public static final String FIRST_USE_APP = "FIRST_USE_APP";

	public static final String ACCOUNT = "ACCOUNT";
	public static final String SUBSCIBE_LIST = "SUBSCIBE_LIST";// 已订阅的栏目

	public static final String DEFAULT_CHOOSE_COLUMNS_COMPLETE = "DEFAULT_CHOOSE_COLUMNS_COMPLETE";// 引导频道是否订阅完成
	public static final String DAGUAN_SESSION = "DAGUAN_SESSION";

	public static final String COLUMNS = "COLUMNS";
	
	
	public static final String NOT_FIRST_START_APP = "NOT_FIRST_START_APP";
	@Deprecated
	public static final String TOP_NEWS = "TOP_NEWS";

	public static final String SHOW_NEWS_DETAIL_BOTTOM_BAR = "SHOW_NEWS_DETAIL_BOTTOM_BAR";
	public static final String IMAGE_URLS = "IMAGE_URLS";
	/**
	 * Defaults to true when the key has never been written, so the bottom bar shows until a false
	 * is stored by setShowNewsDetailBottomBar.
	 */
	public static boolean isShowNewsDetailBottomBar() {
		return ResourceReader.readBoolean(SHOW_NEWS_DETAIL_BOTTOM_BAR, true);
	}

	public static void setShowNewsDetailBottomBar(boolean isShowNewsDetailBottomBar) {
		ResourceWrite.write2sp(SHOW_NEWS_DETAIL_BOTTOM_BAR, isShowNewsDetailBottomBar);
	}
	
	
	/**
	 * The whole list is stored as one JSON array string, which getImageUrls parses back into
	 * Strings.
	 */
	public static void setImageUrls(List<String> urls) {
		ResourceWrite.write2sp(IMAGE_URLS, null);
		ResourceWrite.write2sp(IMAGE_URLS, JSONUtil.toJson(urls));
	}
	
	/**
	 * No emptiness check is made before parsing, unlike getReadedNewsList and getQQAccessToken, so
	 * an unset key goes straight to JSONUtil.
	 */
	public static List<String> getImageUrls() {
		String jsonStr = ResourceReader.readString(IMAGE_URLS);
		return JSONUtil.parseJSONArray(jsonStr, String.class);
	}
	

	public static DaguanSession getSession() {
		String jsonStr = ResourceReader.readString(DAGUAN_SESSION);
		return JSONUtil.parseJSONObject(jsonStr, DaguanSession.class);
	}

	public static void setSession(DaguanSession session) {
		ResourceWrite.remove(DAGUAN_SESSION);
		ResourceWrite.write2sp(DAGUAN_SESSION, JSONUtil.toJson(session));
	}

	public static void clearSession() {
		ResourceWrite.remove(DAGUAN_SESSION);
	}

	/**
	 * After clearAccount removes the key, this read finds no stored string to parse.
	 */
	public static Account getAccount() {
		String jsonStr = ResourceReader.readString(ACCOUNT);
		return JSONUtil.parseJSONObject(jsonStr, Account.class);
	}

	public static void setAccount(Account account) {
		ResourceWrite.remove(ACCOUNT);
		ResourceWrite.write2sp(ACCOUNT, JSONUtil.toJson(account));
	}

	public static void clearAccount() {
		ResourceWrite.remove(ACCOUNT);
	}

	/**
	 * 获取热门推荐
	 */
	@Deprecated
	public static Columns getTopNews() {
		// The stored JSON supplies the column's content, but every read overwrites the name with
		// the localized hot_topic string and the id with the TOP_NEWS key itself, so callers can
		// recognise this column by its id.
		String jsonStr = ResourceReader.readString(TOP_NEWS);
		Columns columns = JSONUtil.parseJSONObject(jsonStr, Columns.class);
		columns.setName(ReaderApplication.mApp.getString(R.string.hot_topic));
		columns.setId(TOP_NEWS);
		return columns;
	}

	@Deprecated
	public static void setTopNews(Columns topNews) {
		ResourceWrite.remove(TOP_NEWS);
		ResourceWrite.write2sp(TOP_NEWS, JSONUtil.toJson(topNews));
	}

	/**
	 * The Sina, Tencent and SNDA profiles share the WeiboUserInfo type but each uses its own key,
	 * so storing one never overwrites another.
	 */
	public static WeiboUserInfo getSinaUserInfo() {
		String jsonStr = ResourceReader.readString(SINA_USER_INFO);
		return JSONUtil.parseJSONObject(jsonStr, WeiboUserInfo.class);
	}

	public static void setSinaUserInfo(WeiboUserInfo userInfo) {
		ResourceWrite.remove(SINA_USER_INFO);
		ResourceWrite.write2sp(SINA_USER_INFO, JSONUtil.toJson(userInfo));
	}

	/**
	 * Declared after its accessors; a static final String initialised with a literal is a
	 * compile-time constant, so this order makes no difference.
	 */
	public static final String SINA_USER_INFO = "SINA_USER_INFO";
	
	public static WeiboUserInfo getTencentUserInfo() {
		String jsonStr = ResourceReader.readString(TENCENT_USER_INFO);
		return JSONUtil.parseJSONObject(jsonStr, WeiboUserInfo.class);
	}
	
	public static void setTencentUserInfo(WeiboUserInfo userInfo) {
		ResourceWrite.remove(TENCENT_USER_INFO);
		ResourceWrite.write2sp(TENCENT_USER_INFO, JSONUtil.toJson(userInfo));
	}

	public static final String TENCENT_USER_INFO = "TENCENT_USER_INFO";
	
	public static final String SNDA_USER_INFO = "SNDA_USER_INFO";
	
	public static final String WEIBO_USER_TYPE = "WEIBO_USER_TYPE";
	
	public static final String FIRST_SHOW_COLLECT = "FIRST_SHOW_COLLECT";
	
	public static boolean isFirstShowCollect() {
		return ResourceReader.readBoolean(FIRST_SHOW_COLLECT, true);
	}

	public static void setFirstShowCollect(boolean isFirstShowCollect) {
		ResourceWrite.write2sp(FIRST_SHOW_COLLECT, isFirstShowCollect);
	}

	public static final String FIRST_READ_NEWS = "FIRST_READ_NEWS";
	/**
	 * Same default-true pattern as isFirstShowCollect: the flag reads true until a false is
	 * written, which makes it a one-time hint.
	 */
	public static boolean firstReadNews() {
		return ResourceReader.readBoolean(FIRST_READ_NEWS, true);
	}

	public static void setFirstReadNews(boolean firstReadNews) {
		ResourceWrite.write2sp(FIRST_READ_NEWS, firstReadNews);
	}
	public static final String FIRST_HIDE_MENU = "FIRST_HIDE_MENU";

	public static boolean firstHideMenu() {
		return ResourceReader.readBoolean(FIRST_HIDE_MENU, true);
	}

	public static void setFirstHideMenu(boolean firstHideMenu) {
		ResourceWrite.write2sp(FIRST_HIDE_MENU, firstHideMenu);
	}

	
	/**
	 * The caller supplies the key, and an unset key reads as false, so sharing is off by default,
	 * the opposite of the first-use flags above.
	 */
	public static boolean isOpenShare(String key) {
		return ResourceReader.readBoolean(key, false);
	}

	public static void setOpenShare(String key, boolean isOpenShare) {
		ResourceWrite.write2sp(key, isOpenShare);
	}

	

	public static final String QQ_ACCESS_TOKEN = "QQ_ACCESS_TOKEN";

	public static void setQQAccessToken(TencentAccessToken accessToken) {
		ResourceWrite.remove(QQ_ACCESS_TOKEN);
		ResourceWrite.write2sp(QQ_ACCESS_TOKEN, JSONUtil.toJson(accessToken));
	}

	/**
	 * An empty or absent stored string yields a fresh TencentAccessToken without any parse
	 * attempt, so in that case callers get an empty object instead of null.
	 */
	public static TencentAccessToken getQQAccessToken() {
		String jsonStr = ResourceReader.readString(QQ_ACCESS_TOKEN);
		return StringUtils.isNotEmpty(jsonStr) ? JSONUtil.parseJSONObject(jsonStr, TencentAccessToken.class) : new TencentAccessToken();
	}

	public static void clearQQAccessToken() {
		ResourceWrite.remove(QQ_ACCESS_TOKEN);
	}

	
	public static final String READED_NEWS_LIST = "READED_NEWS_LIST";
	/**
	 * Only one record is kept. The current list is read and emptied, the new entry is appended,
	 * and the list is written back as a JSON array. For example, with two stored records and a new
	 * one passed in, the saved array holds just the new one.
	 */
	public static void setReadedNewsList(News.ReadedNews readedNews) {
		List<News.ReadedNews> readedNewsList = getReadedNewsList();
		if (null != readedNewsList && readedNewsList.isEmpty() == false) {//避免存储多条记录，只保留一条
			// Removing from the last index down to 0 means no removal shifts an index still to be
			// visited.
			for (int i = readedNewsList.size() - 1; i >= 0; i--) {
				readedNewsList.remove(i);
			}
		}
		readedNewsList.add(readedNews);
		ResourceWrite.remove(READED_NEWS_LIST);
		ResourceWrite.write2sp(READED_NEWS_LIST,
				JSONUtil.toJson(readedNewsList));
	}

	/**
	 * An empty or absent string yields a new empty ArrayList, which setReadedNewsList then appends
	 * to.
	 */
	public static List<News.ReadedNews> getReadedNewsList() {
		String str = ResourceReader.readString(READED_NEWS_LIST);
		if (StringUtils.isNotEmpty(str)) {
			return JSONUtil.parseJSONArray(str, News.ReadedNews.class);
		}
		return new ArrayList<News.ReadedNews>();
	}

	public static void clearSinaUserInfo() {
		ResourceWrite.remove(SINA_USER_INFO);
	}

	public static void clearTencentUserInfo() {
		ResourceWrite.remove(TENCENT_USER_INFO);
	}
	public static void clearSndaUserInfo() {
		ResourceWrite.remove(SNDA_USER_INFO);
	}
	
	public static WeiboUserInfo getSNDAUserInfo() {
		String jsonStr = ResourceReader.readString(SNDA_USER_INFO);
		return JSONUtil.parseJSONObject(jsonStr, WeiboUserInfo.class);
	}
	public static void setSNDAUserInfo(WeiboUserInfo userInfo) {
		ResourceWrite.remove(SNDA_USER_INFO);
		ResourceWrite.write2sp(SNDA_USER_INFO, JSONUtil.toJson(userInfo));
	}

	/**
	 * viewName is used directly as the preference key, so each view gets its own timestamp, and
	 * callers must pick names that don't clash with the constants above.
	 */
	public static void setLastUpdateTime(String viewName, long currentTimeMillis) {
		ResourceWrite.remove(viewName);
		ResourceWrite.write2sp(viewName,currentTimeMillis);
	}
	
	/**
	 * Returns 0 for a view never recorded, which compares as older than any real update time.
	 */
	public static long getLastUpdateTime(String viewName) {
		return ResourceReader.readLong(viewName,0L);
	}

	/**
	 * Stored as a plain string rather than JSON; setWeiboUserType removes and then rewrites it.
	 */
	public static String getWeiboUserType() {
		return ResourceReader.readString(WEIBO_USER_TYPE);
	}

	public static void setWeiboUserType(String type) {
		ResourceWrite.remove(WEIBO_USER_TYPE);
		ResourceWrite.write2sp(WEIBO_USER_TYPE, type);
	}
}
