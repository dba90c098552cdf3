package com.renvanex.reader.commons;

/**
 * API从什么地方获取数据
 */
public enum APIGetDataPolicy {
	
	/**
	 * Each constant is a single shared instance, so setExpireTime and setCachePolicy change the
	 * value for every caller that uses that constant.
	 */
	FROM_NET,  //从网络获取
	FROM_CACHE; //从缓存读取
	
	private APIGetDataPolicy(){
		
	}
	
	/**
	 * No constant uses this constructor, so cachePolicy stays 0 unless setCachePolicy is called.
	 */
	private APIGetDataPolicy(int cachePolicy){
		this.cachePolicy = cachePolicy;
	}
	
	
	private long expireTime;
	
	private int cachePolicy = 0;
	
	
	public static final int SECOND = 1000;
	
	public static final int MINUTE = SECOND * 60;
	
	public static final int HOUR = MINUTE * 60;
	
	/**
	 * DAY is 86,400,000 ms, which still fits in an int, but DAY * 30 does not, so MONTH is a long.
	 */
	public static final int DAY = HOUR * 24;
	
	public static final long MONTH = DAY * 30L;

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}
}
