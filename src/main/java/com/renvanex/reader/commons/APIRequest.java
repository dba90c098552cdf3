/*
 * Describes one API request: an int code naming the operation, the HTTP method, the data policy,
 * and a map of extra values a caller can attach and read back later. Instances come only from the
 * static factories. GET factories set a policy (FROM_NET in the no-argument one), while POST
 * factories leave the policy null until change2GetFromNet sets FROM_NET.
 */
package com.renvanex.reader.commons;

import com.renvanex.reader.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class APIRequest {

	/**
	 * The request codes are distinct ints, and DEFAULT_REQUEST (-1) is the code the no-argument
	 * factories use. UPDATE_LAST_READ_ORDER is 19 even though it is listed after BIND_ACCOUNT
	 * (20).
	 */
	public final static int DEFAULT_REQUEST = -1;
	public final static int REGISTER_DEVICE = 1;
	public final static int REGISTER_ACCOUNT = 2;
	public final static int CREATE_SESSION_ID = 3;
	public final static int GET_CATEGORY_LIST = 4;
	public final static int REFRESH_MEDIA_TIMELINE = 5;
	public final static int FETCH_MEDIA_TIMELINE = 6;
	public final static int GET_NEWS_CONTENT = 7;
	public final static int GET_COLUMNS_LIST = 8;
	public final static int SUBSCRIBE_COLUMN = 9;
	public final static int GET_ACCOUNT_INFO = 10;
	public final static int COLLECT_NEWS = 11;
	public final static int GET_COLLECT_NEWS = 12;
	public final static int GET_READACTIVITY_LIST = 13;
	public final static int REMOVE_COLLECT_NEWS = 14;
	public final static int UNSUBSCRIBE_COLUMN = 15;
	public final static int GET_COLUMNS_COVER = 16;
	public final static int SET_PREFERENCES = 17;
	public final static int ONLY_FETCH_NEWS =18;
	public final static int BIND_ACCOUNT = 20;
	public final static int UPDATE_LAST_READ_ORDER = 19;

	public static enum HTTP_METHOD {
		POST, GET
	};

	private final int requestCode;

	private final HTTP_METHOD method;

	/**
	 * Not final, because change2GetFromNet can switch it after construction.
	 */
	private APIGetDataPolicy policy;

	/**
	 * Keys are free strings, and a key that was never set reads back as null.
	 */
	private Map<String, Object> callbackValues = new HashMap<String, Object>();

	private APIRequest(int requestCode, APIGetDataPolicy policy,
			HTTP_METHOD method) {
		this.requestCode = requestCode;
		this.policy = policy;
		this.method = method;
	}

	/**
	 * Leaves policy null, so getPolicy on a POST request returns null unless change2GetFromNet has
	 * run.
	 */
	private APIRequest(int requestCode, HTTP_METHOD method) {
		this.requestCode = requestCode;
		this.method = method;
	}

	public HTTP_METHOD getMethod() {
		return method;
	}

	public static APIRequest httpGetRequest() {
		return new APIRequest(DEFAULT_REQUEST, APIGetDataPolicy.FROM_NET, HTTP_METHOD.GET);
	}

	public static APIRequest httpGetRequest(int requestCode,
			APIGetDataPolicy policy) {
		return new APIRequest(requestCode, policy, HTTP_METHOD.GET);
	}

	public static APIRequest httpPostRequest(int requestCode) {
		return new APIRequest(requestCode, HTTP_METHOD.POST);
	}

	public static APIRequest httpPostRequest() {
		return new APIRequest(DEFAULT_REQUEST, HTTP_METHOD.POST);
	}

	public void change2GetFromNet() {
		this.policy = APIGetDataPolicy.FROM_NET;
	}

	public Object getCallbackValues(String name) {
		return this.callbackValues.get(name);
	}

	public void setCallbackValues(String key, Object val) {
		this.callbackValues.put(key, val);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public APIGetDataPolicy getPolicy() {
		return policy;
	}

	/**
	 * Holds the values of a timeline query. Count and the newer and older markers are kept as
	 * strings, and fetchContent defaults to false.
	 */
	public static class MediaTimelineParams extends BaseModel {
		private String columnId;
		private String newer;
		private String older;
		private String count;
		private boolean fetchContent;
		private String accountId;

		public String getNewer() {
			return newer;
		}

		public void setNewer(String newer) {
			this.newer = newer;
		}

		public String getOlder() {
			return older;
		}

		public void setOlder(String older) {
			this.older = older;
		}

		public String getAccountId() {
			return accountId;
		}

		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public boolean isFetchContent() {
			return fetchContent;
		}

		public void setFetchContent(boolean fetchContent) {
			this.fetchContent = fetchContent;
		}

		public String getColumnId() {
			return columnId;
		}

		public void setColumnId(String columnId) {
			this.columnId = columnId;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

	}

}
