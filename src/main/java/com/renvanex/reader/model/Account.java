/*
 * Holds the logged-in user's profile and wraps its storage in Spkeys behind static helpers. Server
 * replies enter through parseJson or parseAccountId and are stored with saveAccount. They are
 * later read back by isLogin, getUserAvatar, getAccountId and getSavedAccount, and clear drops the
 * stored copy.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息
 */
public class Account extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private String screen_name;
	
	private String profile_image_url;
	
	private String description;

	private long created_at;
	
	private long last_accessed;
	
	private long favorite_news_count;

	private long friends_count;
	
	private boolean new_user;
	
	private int mod_times;

	private long followers_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public long getLast_accessed() {
		return last_accessed;
	}

	public void setLast_accessed(long last_accessed) {
		this.last_accessed = last_accessed;
	}

	public long getFavorite_news_count() {
		return favorite_news_count;
	}

	public void setFavorite_news_count(long favorite_news_count) {
		this.favorite_news_count = favorite_news_count;
	}

	public long getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(long friends_count) {
		this.friends_count = friends_count;
	}

	public boolean isNew_user() {
		return new_user;
	}

	public void setNew_user(boolean new_user) {
		this.new_user = new_user;
	}

	public int getMod_times() {
		return mod_times;
	}

	public void setMod_times(int mod_times) {
		this.mod_times = mod_times;
	}

	public long getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(long followers_count) {
		this.followers_count = followers_count;
	}

	public static boolean isLogin(){
		// A user counts as logged in only when the stored account has both a non-empty id and a
		// non-empty screen name.
		Account account = Spkeys.getAccount();
        return StringUtils.isNotEmpty(account.getId()) && StringUtils.isNotEmpty(account.getScreen_name());
	}
	
	
	public static String getUserAvatar(){
	    Account account = Spkeys.getAccount();
	    String userAvatar = account.getProfile_image_url();
	    // Server-relative avatar paths starting with "/api" get the news host prepended; absolute
	    // URLs and empty values are returned unchanged.
	    if (StringUtils.isNotEmpty(userAvatar) && userAvatar.startsWith("/api")) {
           userAvatar = "http://news-host.example" + userAvatar;
        }
		return userAvatar;
	}
	
	
	public static synchronized String getAccountId(){
		return Spkeys.getAccount().getId();
	}
	/**
	 * 解析 AccountId
	 * @param jsonStr
	 * @return
	 */
	public static Account parseAccountId(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optString yields an empty string when "account_id" is absent, so a reply without it
			// still gives an Account with an empty id. Only malformed JSON returns null.
			String id = jsonObject.optString("account_id");//用户的id
			Account account = new Account();
			account.setId(id);
			return account;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取已经保存的account
	 * @return
	 */
	public static Account getSavedAccount() {
	    return Spkeys.getAccount();
	}
	public static void saveAccount(Account account) {
	    // A null account is ignored, so the previously stored one stays.
	    if (account != null) {
	        Spkeys.setAccount(account);
	    }
	}
	/**
	 * 解析当前登录用户的信息
	 * @param jsonStr
	 * @return 用户信息, 解析失败时为null
	 */
    public static Account parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getJSONObject throws when "account" is missing or is not an object, which lands in
            // the catch and returns null. The nested object is re-serialised so that JSONUtil can
            // fill the fields from it.
            JSONObject accountObj = jsonObject.getJSONObject("account");
            return JSONUtil.parseJSONObject(accountObj.toString(), Account.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	public static void clear() {
		Spkeys.clearAccount();
	}
	
	public boolean isNewLoginUser(){
		// Returns the same value as isNew_user.
		return new_user;
	}
	
    public static String getUserAvatarUrl(String userAvatar, boolean fromCache) {
        if (userAvatar.startsWith("/api")) {
            userAvatar = "http://news-host.example" + userAvatar;
        }
        // Unless the caller wants the cached image, a nanosecond timestamp is appended so each
        // call yields a different URL. For example, "/api/a?id=1" becomes the host plus
        // "/api/a?id=1&time=" followed by the current nanoTime.
        if (!fromCache) {
            userAvatar += "&time=" + System.nanoTime();
        }
        ELog.d("更新的头像地址:" + userAvatar);
        return userAvatar;
    }
}
