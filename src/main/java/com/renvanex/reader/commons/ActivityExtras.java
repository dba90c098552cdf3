/*
 * Holds the shared string keys and int codes used to pass data between Activities and in
 * broadcasts. These cover global broadcast action names, extra keys for news, columns, photos,
 * accounts and app upgrades, and request codes for image selection. The class is abstract and has
 * only static constants, so it is never instantiated. Each string's value equals its own constant
 * name, SUBSCIBE_IDS included. Because the values are plain strings, a sender and a receiver match
 * only when both use the exact same text, which using these constants ensures.
 */
package com.renvanex.reader.commons;

/**
 * 跳转Activity携带的值的统一常量
 */
public abstract class ActivityExtras {

	/**
	 * 全局消息
	 * 
	 * **/
	public static final String SERVICE_REFRESH_DATA = "SERVICE_REFRESH_DATA";
	/**
	 * Each broadcast action's value is the constant's own name, so changing a value breaks any
	 * sender or receiver that still uses the old literal.
	 */
	public static final String BROADCAST_MOVE_2_NEXT_PAGE = "BROADCAST_MOVE_2_NEXT_PAGE";
	public static final String BROADCAST_UPGRADE_APP = "BROADCAST_UPGRADE_APP";
	public static final String BROADCAST_SUBSCRIBE_OR_CANCEL = "BROADCAST_SUBSCRIBE_OR_CANCEL";
	public static final String BROADCAST_MY_COLLECT_LIST_REFRESH = "BROADCAST_MY_COLLECT_LIST_REFRESH";
	public static final String BROADCAST_MY_COLUMNS_LIST_REFRESH = "BROADCAST_MY_COLUMNS_LIST_REFRESH";
	public static final String BROADCAST_LOGIN_SUCCESS = "BROADCAST_LOGIN_SUCCESS";
	public static final String BROADCAST_LOGOUT_SUCCESS = "BROADCAST_LOGOUT_SUCCESS";
	public static final String BROADCAST_HOME_REFRESH = "BROADCAST_HOME_REFRESH";
	public static final String BROADCAST_FIRST_SHOW_COLLECT = "BROADCAST_FIRST_SHOW_COLLECT";
	
	/**
	 *  更新WebView
	 */
	public static final String BROADCAST_UPDATE_WEBVIEW = "BROADCAST_UPDATE_WEBVIEW";

	/**
	 * 预读取新闻列表
	 */
	public static final String BROADCAST_GET_NEWS_LIST = "BROADCAST_GET_NEWS_LIST";

	/**
	 * 预读取新闻详情
	 */
	public static final String BROADCAST_GET_NEWS_DETAIL = "BROADCAST_GET_NEWS_DETAIL";
	
	/**
	 * QQ授权成功
	 */
	public static final String BROADCAST_QQ_OAUTH_SUCCESS = "BROADCAST_QQ_OAUTH_SUCCESS";
    /**
     * zone认证成功
     */
    public static final String BROADCAST_ZONE_OAUTH_SUCCESS = "BROADCAST_ZONE_OAUTH_SUCCESS";
	/**
	 * 新浪微博授权成功
	 */
	public static final String BROADCAST_SINA_OAUTH_SUCCESS = "BROADCAST_SINA_OAUTH_SUCCESS";
	/**
	 * QQ获取用户信息
	 */
	public static final String BROADCAST_TENCENT_GET_USER_INFO_SUCCESS = "BROADCAST_TENCENT_GET_USER_INFO_SUCCESS";
	/**
	 * 新浪微博获取用户信息
	 */
	public static final String BROADCAST_SINA_GET_USER_INFO_SUCCESS = "BROADCAST_SINA_GET_USER_INFO_SUCCESS";

	
	/**
	 * 图片选择相关
	 * 
	 */
	// 图片选择的id
	public static final int REQUEST_CODE_IMG_SELECTOR = 1010;
	// 拍照获取的id
	public static final int REQUEST_CODE_CAMERA = 1011;
	// 编辑图片的id
	public static final int REQUEST_CODE_IMAGE_EDIT = 1012;
	/**
	 * The four image request codes, 1010 to 1013, are distinct so their results can be told apart;
	 * a new code must not reuse one of them.
	 */
	public static final int REQUEST_CODE_IMAGE_CROP = 1013;

	/**
	 * 搜索关键词
	 */
	public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";
	/**
	 * 新闻的Id
	 */
	public static final String NEWS_ID = "NEWS_ID";
	/**
	 * 在新闻详情页面需要用到的新闻列表
	 */
	public static final String NEWS_LIST = "NEWS_LIST";
	/**
	 * 声明新闻详情里面需要的新闻列表和当前的新闻在新闻列表中的位置
	 */
	public static final String NEWS_LIST_AND_POSITION = "NEWS_LIST_AND_POSITION";
	/**
	 * 新闻的内容
	 */
	public static final String NEWS_CONTENT = "NEWS_CONTENT";
	/**
	 * 栏目IDS集合
	 */
	public static final String COLUMNS_ID = "COLUMNS_ID";
	
	/**
	 * 原始的栏目IDS
	 */
	public static final String ORIGINAL_COLUMNS_ID=  "ORIGINAL_COLUMNS_ID";
	/**
	 * 栏目名称
	 */
	public static final String COLUMNS_NAME = "COLUMNS_NAME";
	/**
	 * 上次阅读中的位置
	 */
	public static final String LAST_READED_NEWS_POSITION = "LAST_READED_NEWS_POSITION";
	/**
	 * 新闻顶部栏的标题
	 */
	public static final String NEWS_TOP_BAR_TITLE = "NEWS_TOP_BAR_TITLE";
	/**
	 * 视频路径
	 */
	public static final String NEWS_VIDEO_PATH = "NEWS_VIDEO_PATH";
	/**
	 * 当前图片浏览器将要显示图片的位置
	 */
	public static final String PHOTO_POSITION = "PHOTO_POSITION";
	/**
	 * 用于显示图片地址
	 */
	public static final String PHOTO_URLS = "PHOTO_URLS";
	/**
	 * 展示图片
	 */
	public static final String PHOTO_VIEW_PICTURES = "PHOTO_VIEW_PICTURES";

	/**
	 * 展示用户的订阅信息
	 */
	public static final String COLUMNS = "COLUMNS";

	/**
	 * 订阅id的字符串
	 */
	public static final String SUBSCIBE_IDS = "SUBSCIBE_IDS";
	
	/**
	 * 用于标示订阅的进入方式
	 */
	public static final String FOR_SUBSCRIBE = "FOR_SUBSCRIBE";
	/**
	 * 栏目的id
	 */
	public static final String CATEGORY_ID = "CATEGORY_ID";

	/**
	 * 栏目的所有数据
	 * 
	 */
	public static final String CATEGORY = "CATEGORY";
	/**
	 * 登陆账号的所有账号信息
	 */
	public static final String ACCOUNT = "ACCOUNT";
	/**
	 * 申明对象
	 */
	public static final String DECLARE = "DECLARE";

	/**
	 * 
	 * 传递app升级的路径
	 */
	public static final String UPGRADE_APP_PATH = "UPGRADE_APP_PATH";

}
