/*
 * Opens the app's SQLite database through OrmLite and creates the single News table when the
 * database is first made. On a version change it drops and recreates that table. getNewsDao lazily
 * hands out one cached Dao for News, which NewsDao takes in its constructor.
 */
package com.renvanex.reader.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME = "renvanex_news.db"; 
	
	/**
	 * Raising this number triggers onUpgrade, which drops the News table, so all stored rows are
	 * lost on upgrade.
	 */
	private static final int DATABASE_VERSION = 1; 
	private Dao<News, Long> newsDao = null;
	public DataHelper(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION); 
	} 
	
	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) { 
		try { 
			ELog.d("开始创建数据库");
			TableUtils.createTable(connectionSource, News.class); 
            ELog.d("创建数据库成功");
		} catch (SQLException e) { 
			ELog.e("创建数据库失败"); 
			e.printStackTrace(); 
		} 

	} 

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) { 
		try {  
			// The true argument makes the drop ignore errors, so a missing table does not stop the
			// rebuild that onCreate then performs.
			TableUtils.dropTable(connectionSource, News.class, true); 

			onCreate(db, connectionSource); 

			ELog.d("更新数据库成功");

		} catch (SQLException e) { 

			ELog.e("更新数据库失败"); 

			e.printStackTrace(); 

		} 
	} 
	
	// 释放资源 

	@Override
	public void close() { 
		super.close(); 
	} 
	
	 
	/**
	 * 获取 newsDao 的Dao (Data Access Object)
	 */
	public Dao<News, Long>  getNewsDao(){
		// The Dao is created once and reused. If getDao fails, the field stays null and null is
		// returned, and the next call tries again.
		if (newsDao == null){
			try {
				newsDao = getDao(News.class);
			} catch (SQLException e) {
				ELog.e("创建newsDao失败,"+e.getMessage());
			}
		}
		return newsDao;
	}
}
