/*
 * Collects the key/value parameters of one API call and turns them into a request URL. Callers
 * build it with a URL and an HTTP method (POST when none is given), fill params through setParams
 * or the named setters, then read getAPIUrl for a GET query string or getParams for the raw map.
 * The id setters read the session, account and device ids from the model classes at call time.
 * setSignature hashes a fixed-order string of account, app, device, method and timestamp values
 * plus the app secret, and stores the result as the signature param.
 */
package com.renvanex.reader.commons;

import android.net.Uri;

import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.Device;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.EncodeUtils;
import com.renvanex.reader.utils.ResourceReader;

import java.util.HashMap;
import java.util.Map;

public class APIParams {
	
	public final static String RANDOM_TIME = "RANDOM_TIME";
	public final static String SESSION_ID = "session_id";
	public final static String ACCOUNT_ID = "account_id";
	public final static String SIGNATURE_METHOD = "signature_method";
	public final static String SIGNATURE = "signature";
	public final static String DEVICE_ID = "device_id";
	public final static String TIMESTAMP = "timestamp";
	public final static String OS_TYPE = "os_type";
	public final static String DEVICE_TYPE = "device_type";
	public final static String APP_ID = "app_id";
	public final static String APP_VERSION = "app_version";
	public final static String API_VERSION = "api_version";
	
	/* 针对当前app的应用签名 */
	public final static String DAGUAN_APP_SECRET = "YOUR_DAGUAN_APP_SECRET";
	public final static String DAGUAN_APP_ID = "YOUR_DAGUAN_APP_ID";
	public final static String DAGUAN_SIGNATURE_METHOD = "sha256";
	
	// Android系统类型
	public final static int ANDROID_OS_TYPE = 20;
	
	// Android设备类型
	public final static int ANDROID_DEVICE_TYPE = 10;
	
	/**
	 * Paging info travels with the object but is never written into params or the URL by this
	 * class.
	 */
	private  APIPages pages;
	
	public static class APIPages{

		private int count;
		
		private int offset;
		
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("APIPages [count=").append(count).append(", offset=").append(offset).append("]");
			return builder.toString();
		}
	}

	/**
	 * 请求地址
	 */
	private final String url;
	
	/**
	 * 请求方式
	 */
	private final APIRequest.HTTP_METHOD method;
	
	/**
	 * 请求参数
	 */
	private Map<String, Object> params = new HashMap<String,Object>();

	public APIParams(String url){
		this.url = url;
		this.method = APIRequest.HTTP_METHOD.POST;
	}
	
	public APIParams(String url,APIRequest.HTTP_METHOD method){
		this.url = url;
		this.method = method;
	}
	
	public String getAPIUrl(){
		
		StringBuffer sb = new StringBuffer(url);
		String temp = sb.toString();
		ELog.d("url:"+temp+",method:"+method);
		// Only a GET with at least one param gets a query string; a POST, or a GET with an empty
		// map, returns the url unchanged.
		if(APIRequest.HTTP_METHOD.GET.equals(method) && !params.isEmpty()){
			sb.append("?");
		}else{
			return temp;
		}
		
		// HashMap order is unspecified, so the order of pairs in the query can vary; null values
		// are skipped. Example: GET "/news" with {count=10, q="a b"} gives
		// "/news?count=10&q=a%20b", pairs in either order. If every value is null, the character
		// cut at the end is the "?", so the bare url comes back.
		for(String key : params.keySet()){
			Object value = params.get(key);
			if(null == value){
				continue;
			}
			// Values are percent-encoded (UTF-8), so spaces, '&', '=' and non-ASCII text arrive whole.
			sb.append(key+"="+Uri.encode(String.valueOf(value))+"&");
		}
		
		// 去掉末尾的"&"
		return sb.substring(0, sb.length()-1);
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * A later put under the same key replaces the earlier value; a null value is stored but left
	 * out of a GET query.
	 */
	public void setParams(String key,Object value){
		params.put(key, value);
	}

	public APIPages getPages() {
		return pages;
	}

	public void setPages(APIPages pages) {
		this.pages = pages;
	}
	
	/**
	 * 添加session_id ，account_id，device_id
	 */
	public void ensureNecessaryParams(){

		// The ids are read when this runs, so calling it again replaces them with the current
		// values.
		setSessionId();
		
		setAccountId();
		
		setDeviceId();	
	}
	
	/**
	 * 添加session_id
	 */
	public void  setSessionId(){
		
		setParams(SESSION_ID, getSessionId());
	}
	
	/**
	 * 添加account_id
	 */
	public  void setAccountId(){
		setParams(ACCOUNT_ID, getAccountId());
	}
	
	public  void setDeviceId(){
		setParams(DEVICE_ID, getDeviceId());
	}
	
	public void setTimestamp(String timestamp){
		setParams(TIMESTAMP, timestamp);
	}
	
	public void setSystemNano(){
		// System.nanoTime differs on each call but is not wall-clock time.
		setParams(RANDOM_TIME, String.valueOf(System.nanoTime()));
	}
	
	public  void setSignatureMethod(){
		setParams(SIGNATURE_METHOD, DAGUAN_SIGNATURE_METHOD);
	}
	
	/**
	 * 向服务器提供Android操作系统类型
	 */
	public void setOsType(){
		// Stores the int itself; getAPIUrl renders it with String.valueOf as "20".
		setParams(OS_TYPE, ANDROID_OS_TYPE);
	}
	
	
    /**
     * 向服务器提供Android设备类型
     */
	public void setDeviceType(){
		setParams(DEVICE_TYPE, ANDROID_DEVICE_TYPE);
	}
	
	public void setAppId(){
		setParams(APP_ID, DAGUAN_APP_ID);
	}
	

	/**
	 * 告诉服务器App的版本
	 */
	public void setAppVersion(){
		setParams(APP_VERSION, ResourceReader.readAppVersion(ReaderApplication.mApp));
	}
	
	
	public void setApiVersion(){
		setParams(API_VERSION, APIAgent.API_VERSION);
	}
	

	/**
	 * Keys follow alphabetical order, pairs are joined with no separator, and the secret follows
	 * the timestamp directly. For example, accountId "7" gives a string that starts
	 * "account_id=7app_id=". Only the arguments and the device id are hashed; setTimestamp and
	 * setAccountId add the sent values through separate calls.
	 */
	public void setSignature(String timestamp,String accountId){
		
		// 按参数名拼接参数，末尾追加密钥后计算签名
		String pass =  new StringBuilder().append("").append(ACCOUNT_ID).append("=").append(accountId)
		.append(APP_ID).append("=").append(DAGUAN_APP_ID)
		.append(DEVICE_ID).append("=").append(getDeviceId())
		.append(SIGNATURE_METHOD).append("=").append(DAGUAN_SIGNATURE_METHOD)
		.append(TIMESTAMP).append("=").append(timestamp).append(DAGUAN_APP_SECRET)
		.toString();
		
		String signature = EncodeUtils.computeHash(pass);
		
		setParams(SIGNATURE, signature);
	}
	
	public boolean isEmpty(){
		return this.params.isEmpty();
	}
	
	/**
	 * Returns the live map, so a caller's changes show up in getAPIUrl and isEmpty.
	 */
	public Map<String,Object> getParams(){
		return params;
	}
	
	private String getDeviceId(){
		
		return Device.getDeviceId();
		
	}
	
	
	private String getSessionId(){
		
		return DaguanSession.getSessionId();
	}
	
	private String getAccountId(){
		
		return Account.getAccountId();
	}
	
	
}
