/*
 * Wraps one page of favorites as parsed from JSON: the entries plus a total count.
 * parseAndSetLiked parses the text, flattens the entries into News through CollectNews.getNewsList
 * and flags each result as liked.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectNewsPage extends AbstractModel<CollectNewsPage> {

	private List<CollectNews> favorite_newses=new ArrayList<CollectNews>();
	private Long total_count;
	
	/**
	 * Never returns null: if the field was set to null, a new empty list is stored and returned,
	 * so callers such as parseAndSetLiked can loop without a null check.
	 */
	public List<CollectNews> getFavorite_newses() {
		if (favorite_newses==null) {
			favorite_newses=new ArrayList<CollectNews>();
		}
		return favorite_newses;
	}
	public void setFavorite_newses(List<CollectNews> favorite_newses) {
		this.favorite_newses = favorite_newses;
	}
	public Long getTotal_count() {
		return total_count;
	}
	public void setTotal_count(Long total_count) {
		this.total_count = total_count;
	}
	
	@Override
	public Class<CollectNewsPage> getEntityClass() {
		return CollectNewsPage.class;
	}
	public static List<News> parseAndSetLiked(String jsonStr) {
		CollectNewsPage collectNewsPage=JSONUtil.parseJSONObject(jsonStr, CollectNewsPage.class);
		List<CollectNews> parseList = collectNewsPage.getFavorite_newses();
		List<News> newsList = CollectNews.getNewsList(parseList);
		for (News news : newsList) {
			news.setLiked(true);
		}
		return newsList;
	}  
	
}
