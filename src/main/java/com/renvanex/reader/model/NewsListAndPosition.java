package com.renvanex.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从列表打开新闻详情时传递的新闻列表和选中位置
 */
public class NewsListAndPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<News> newsList;
	private int position;

	/**
	 * The list is copied: the pager appends to it while the list screen may clear its own.
	 */
	public NewsListAndPosition(List<News> newsList, int position) {
		this.newsList = new ArrayList<News>(newsList);
		this.position = position;
	}

	public News getSelectedNews() {
		return newsList.get(position);
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public int getPosition() {
		return position;
	}
}
