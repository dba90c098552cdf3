/*
 * Holds one favorited news item: the account, the News it points to, when it was collected and a
 * list of Face feelings. The static getNewsList turns a list of these entries into plain News
 * objects by copying each entry's collection data onto its News.
 */
package com.renvanex.reader.model;

import java.util.ArrayList;
import java.util.List;

public class CollectNews extends AbstractModel<CollectNews> {
	private String account_id;
	private News news;
	private Long created_at;
	private List<Face> feelings=new ArrayList<Face>();
	
	
	public String getAccount_id() {
		return account_id;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	
	public News getNews() {
		return news;
	}
	public void setNews(News news) {
		this.news = news;
	}
	public Long getCreated_at() {
		return created_at;
	}
	public void setCreated_at(Long created_at) {
		this.created_at = created_at;
	}
	
	@Override
	public Class<CollectNews> getEntityClass() {
		return CollectNews.class;
	}  

	public List<Face> getFeelings() {
		return feelings;
	}
	public void setFeelings(List<Face> feelings) {
		this.feelings = feelings;
	}
	/**
	 * Returns the same News instances held by the entries, changed in place: each gets its column
	 * id and source name from its column, plus the entry's collection time and feelings. An entry
	 * whose news or news column is null throws a NullPointerException.
	 */
	public static List<News> getNewsList(List<CollectNews> parseList) {
		List<News> newsList = new ArrayList<News>();
		for (CollectNews collectNews : parseList) {
			News addNews=collectNews.getNews();
			addNews.setColumn_id(addNews.getColumn().getId());
			addNews.setCollect_at(collectNews.getCreated_at());
			addNews.setFeelings(collectNews.getFeelings());
			addNews.setSource_name(addNews.getColumn().getName());
			newsList.add(addNews);
		}
		return newsList;
	}
	
	
}
