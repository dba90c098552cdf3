/*
 * Keeps the user's feeling code for each news item in a static in-memory list. A lookup by news ID
 * returns an empty instance instead of null. The update method relies on that to either add a new
 * entry or overwrite an existing one in place.
 */
package com.renvanex.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 我对新闻表达的表情，feeling/my_feeling接口返回，内存缓存
 */
public class MyFeelings extends AbstractModel<MyFeelings> {

	/**
	 * Shared by every caller and replaced whole by setMyFeelingsListCache;
	 * updateMyFeelingsListCache appends to whichever list is current at the time.
	 */
	private static List<MyFeelings> myFeelingsListCache = new ArrayList<MyFeelings>();

	private String target_id;// 新闻ID
	private int action;// 表情代码，见Face

	public static List<MyFeelings> getMyFeelingsListCache() {
		return myFeelingsListCache;
	}

	public static void setMyFeelingsListCache(List<MyFeelings> myFeelingsList) {
		myFeelingsListCache = myFeelingsList;
	}

	/**
	 * 没有该新闻的表情时返回空对象(isEmpty为true)，不返回null
	 */
	public static MyFeelings getMyFeeling(List<MyFeelings> myFeelingsList, String newsId) {
		for (MyFeelings feel : myFeelingsList) {
			if (newsId.equals(feel.getTarget_id())) {
				return feel;
			}
		}
		// A fresh instance has target_id null, so isEmpty() is true and the caller can fill it in.
		return new MyFeelings();
	}

	/**
	 * 表情提交成功后更新缓存：已有则替换表情，没有则添加
	 */
	public static void updateMyFeelingsListCache(String newsId, int action) {
		MyFeelings feel = getMyFeeling(myFeelingsListCache, newsId);
		if (feel.isEmpty()) {
			feel.setTarget_id(newsId);
			myFeelingsListCache.add(feel);
		}
		// Reached on both paths: an existing entry is changed in the list, and a new entry was
		// added just above.
		feel.setAction(action);
	}

	public boolean isEmpty() {
		return target_id == null;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public Class<MyFeelings> getEntityClass() {
		return MyFeelings.class;
	}
}
