/*
 * Wraps the OrmLite Dao for News rows and groups them by the original_column_id field, so each
 * column's news can be stored, queried and replaced as a set. Most methods catch SQL errors, log
 * them and return an empty list, null or nothing; updateNewsLiked instead lets SQLException
 * propagate. Liking an item also writes a copy into the MY_COLLECT column, and unliking deletes
 * the collected copies among the rows sharing that news id.
 */
package com.renvanex.reader.databases;

import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@Deprecated
public class NewsDao {

	private Dao<News, Long> dao;

	public NewsDao(DataHelper helper){
		dao = helper.getNewsDao();
	}

	/**
	 * 根据id获得新闻
	 */
	public News findById(String newsId) {
		// Matches on the news id field, not the _id key, and returns the first match when several
		// columns hold the same news.
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("id", newsId);
		List<News> newsList = queryForMap(queryMap);
		if(!newsList.isEmpty()){
			return queryForMap(queryMap).get(0);
		}
		return null;
	}

	private List<News> queryForMap(Map<String, Object> queryMap) {
		List<News> newsList = new ArrayList<News>();
		try {
			// On a SQL error the empty list built above is returned, so callers can't tell a
			// failure from no match.
			newsList = dao.queryForFieldValues(queryMap );
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
		return newsList;
	}

	public void addNews(News news){
		try {
			// _id is cleared on the caller's object before create, so the re-added MY_COLLECT rows
			// from updateNewsLiked go in without the key they were read with.
			news.set_id(null);
			dao.create(news);
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
	}

	public void addList(final List<News> newsList,final String originalColumnId){
		ELog.d("保存到数据库的newslist条数:"+newsList.size());
		try {
			// All inserts run inside callBatchTasks. Each addNews still catches its own
			// SQLException, so one failed insert is logged and the rest continue.
			dao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (News news : newsList) {
						news.setOriginal_column_id(originalColumnId);
						// Falls back to getOriginalPicUrl only when the original_pic_url field is
						// empty, which gives getFirstHavePicNews a picture to find for these rows.
						if(StringUtils.isEmpty(news.getOriginal_pic_url())){
							news.setOriginal_pic_url(news.getOriginalPicUrl());
						}
						addNews(news);
					}
					return null;
				}
			});
		} catch (Exception e) {
			ELog.e(e.getMessage());
		}
	}

	/**
	 * The collected list is rebuilt by deleting all MY_COLLECT rows and reinserting the new item
	 * first, followed by the old rows. This keeps the newest item on top. A failed read of the old
	 * rows throws before anything is deleted. It is not atomic: a failure after the delete can
	 * empty the list.
	 */
	public synchronized void updateNewsLiked(News news) throws SQLException {
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("id", news.getId());
		List<News> newsFromDB = queryForMap(queryMap);

		boolean isLiked = news.isLiked();
		// For an item that already belongs to the collection, only the liked flag changes on rows
		// sharing its id; no MY_COLLECT rows are added or deleted here.
		if(news.isCollectedNews()){
			for (News n : newsFromDB) {
				n.setLiked(isLiked);
				dao.update(n);
			}
			return;
		}
		if(isLiked){
			String columnsId = "MY_COLLECT";
			ELog.d("如果是增加一条收藏记录的话要同时往收藏频道插入一条记录");
			news.setOriginal_column_id(columnsId);
			List<News> oldNewsList = dao.queryForEq("original_column_id",
					columnsId);
			List<News> newNewsList = new ArrayList<News>();
			newNewsList.add(news);
			newNewsList.addAll(oldNewsList);
			removeByOriginalColumnsId(columnsId);
			addList(newNewsList,columnsId);
		}
		
		// newsFromDB was read before the MY_COLLECT rebuild, so the rows just inserted are not in
		// it. On an unlike, collected copies among these rows are deleted and the others only have
		// the flag cleared.
		for (News n : newsFromDB) {
			n.setLiked(isLiked);
			if(n.isCollectedNews() && !isLiked){
				ELog.d("取消收藏的时候要把收藏列表的数据也清除");
				dao.delete(n);
			}else{
				dao.update(n);
			}
		}
	}

	public List<News> getAll() {
		List<News> list = null;
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
		// null when the query fails, an empty list when the table has no rows.
		return list;
	}


	public List<News> findByOriginalColumnsId(String original_column_id) {
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("original_column_id", original_column_id);
		return queryForMap(queryMap);
	}

	/**
	 * 根据栏目id获得有图片的新闻
	 */
	public News getFirstHavePicNews(String original_column_id) {
		// Returns the first row, in query order, whose original_pic_url is non-empty, or null when
		// the column has none.
		List<News> newsList = findByOriginalColumnsId(original_column_id);
		News result = null;
		if(!newsList.isEmpty()){
			for (News news : newsList) {
				if(StringUtils.isNotEmpty(news.getOriginal_pic_url())){
					result = news;
					break;
				}
			}
		}
		return result;
	}

	public News findNewsByOriginalColumnsId(String original_column_id) {
		QueryBuilder<News, Long> queryBuilder = dao.queryBuilder();
		News news = null;
		try {
			queryBuilder.where().eq("original_column_id", original_column_id);
			// queryForFirst gives null when no row matches, and a SQL error also leaves null.
			news = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
		return news;
	}

	public void removeAll() {
		List<News> allNewsList = getAll();
		try {
			// Deletes the rows getAll loaded by their ids, whereas removeByOriginalColumnsId
			// issues one filtered DELETE.
			dao.delete(allNewsList);
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
	}

	public void removeByOriginalColumnsId(String original_column_id) {
		DeleteBuilder<News, Long> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("original_column_id", original_column_id);
			// Errors are only logged, so updateNewsLiked goes on to addList even if this delete
			// failed.
			deleteBuilder.delete();
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
	}

	public void remove(News news) {
		try {
			dao.delete(news);
		} catch (SQLException e) {
			ELog.e(e.getMessage());
		}
	}

	public List<News> getNewsListFromDB(Columns columns) {
		// Same as findByOriginalColumnsId with the column's id.
		return findByOriginalColumnsId(columns.getId());
	}

}
