/*
 * Models one news article as parsed from JSON, with the fields marked @DatabaseField stored
 * through ORMLite in the news_list table. Nested types cover the column, picture details,
 * thumbnails and the last read position in a column. A static map keeps article lists per column
 * id in memory and mirrors every write to a cache file through CacheUtils. When the memory entry
 * is missing or empty, the file is read back instead. Static helpers parse responses, pick each
 * article's top Face, join ids, build refresh messages and start list screens.
 */
package com.renvanex.reader.model;

import android.content.Context;
import android.content.Intent;

import com.renvanex.reader.NewsListActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.TopicNewsListActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.CacheUtils;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.StringUtils;
import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "news_list")
public class News extends AbstractModel<News> implements Serializable {

	private static final long serialVersionUID = -7911129243003774168L;
	
	public static final int DELETED = -1;
	
	/**
	 * 热点
	 */
	public static final String HOT_TOPIC = "TOP_NEWS";
	/**
	 * 收藏
	 */
	public static final String MY_COLLECT = "MY_COLLECT";
	
	/**
	 * Keyed by column id. The synchronized wrapper makes each single get or put atomic, but
	 * getNewsListCache runs three separate gets, so another thread can replace the entry between
	 * them.
	 */
	private static Map<String, List<News>> newsListCache = Collections.synchronizedMap(new HashMap<String, List<News>>());
	
    /**
     * Prefers the in-memory list when it is non-empty. Otherwise it reads the cache file, and it
     * does not put that result back into the map, so later calls read the file again until
     * setNewsListCache runs.
     */
    public static List<News> getNewsListCache(String columnsId){
		 if(newsListCache.get(columnsId) != null && !newsListCache.get(columnsId).isEmpty()){
			 return newsListCache.get(columnsId);
		 }else{
			 return getNewsList(columnsId);
		 }
	 }
    
    /**
     * Stores the caller's own list object in memory, so later changes to that list show in the
     * cache; the file copy only reflects the list as it was at this call.
     */
    public static void setNewsListCache(String columnsId, List<News> newsList){
    	newsListCache.put(columnsId, newsList);
    	setNewsList(columnsId, newsList);
    }
	
	/**
	 * Matching uses equals, so the result is the cached instance whose id, summary and title equal
	 * the target's, or null when none does.
	 */
	public static News getNewsFromCache(String columnId, News targetNews) {
		List<News> newsList = getNewsListCache(columnId);
		return getNewsFromList(newsList, targetNews);
	}
	//从新闻列表找回新闻
	public static News getNewsFromList(List<News> newsList, News targetNews) {
		// Linear scan that returns the first equal item.
		for (News news : newsList) {
			if (news.equals(targetNews)) {
				return news;
			}
		}
		return null;
	}
	
	private static void setNewsList(String columnsId,List<News> newsList) {
	    CacheUtils.save2CacheFile(columnsId, newsList);
	}
	
	private static List<News> getNewsList(String columnsId) {
	    return CacheUtils.getCachedList(columnsId , News.class);
	}
	
	@DatabaseField(generatedId = true)
	private Long _id;
	@DatabaseField
	private String id;
	private String uid;
	@DatabaseField
	private String order;
	@DatabaseField
	private String column_id;
	private String column_uid;
	private String source_name;
	private String type;
	@DatabaseField
	private String url;
	@DatabaseField
	private String title;
	private String author;
	private String author_icon;
	@DatabaseField
	private String summary;
	private String content;
	@DatabaseField
	private long source_published_at;
	private long last_modified;
	private int like_count;
	@DatabaseField
	private boolean liked;
	private String article_type;
	private String language;
	@DatabaseField
	private String original_column_id;
	@DatabaseField
	private String original_pic_url;
	@DatabaseField
	private long collect_at;
	private OriginalDetails original_details;
	/**
	 * Starts as an empty list so getPictures returns a list even when the JSON has no pictures.
	 */
	private List<OriginalDetails> pictures = new ArrayList<News.OriginalDetails>();

	/**
	 * Starts empty; addPeopleFace(News, List) replaces it with the given list after sorting that
	 * list.
	 */
	private List<Face> feelings = new ArrayList<Face>();
	
	private Column column;
	
	/**
	 * Filled by the addPeopleFace helpers with the face that has the highest count in feelings.
	 */
	private Face peopleFace;
	
	private Face myFace;
	
	private int status;
	
	@JSONField(serialize = false)
	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_uid() {
		return column_uid;
	}

	public void setColumn_uid(String column_uid) {
		this.column_uid = column_uid;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor_icon() {
		return author_icon;
	}

	public void setAuthor_icon(String author_icon) {
		this.author_icon = author_icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSource_published_at() {
		return source_published_at;
	}

	public void setSource_published_at(long source_published_at) {
		this.source_published_at = source_published_at;
	}

	public long getLast_modified() {
		return last_modified;
	}

	public void setLast_modified(long last_modified) {
		this.last_modified = last_modified;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public OriginalDetails getOriginal_details() {
		// Never returns null. When no details were set, it returns a new empty OriginalDetails
		// that is not stored, so changes made to that object are lost.
		return original_details == null ? new OriginalDetails() : original_details;
	}

	public void setOriginal_details(OriginalDetails original_details) {
		this.original_details = original_details;
	}

	public List<Face> getFeelings() {
		return feelings;
	}

	public void setFeelings(List<Face> feelings) {
		this.feelings = feelings;
	}

	public Face getPeopleFace() {
		return peopleFace;
	}

	public void setPeopleFace(Face peopleFace) {
		this.peopleFace = peopleFace;
	}

	public Face getMyFace() {
		return myFace;
	}

	public void setMyFace(Face myFace) {
		this.myFace = myFace;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public List<OriginalDetails> getPictures() {
		return pictures;
	}

	public void setPictures(List<OriginalDetails> pictures) {
		this.pictures = pictures;
	}

	/**
	 * Hashes the same three fields that equals compares, so equal items get equal hashes as
	 * HashMap and CollectionUtils.subtract require.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		News other = (News) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (summary == null) {
			if (other.summary != null)
				return false;
		} else if (!summary.equals(other.summary))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	//获取原始图片Url
	public String getOriginalPicUrl(){
		// With thumbnails, takes the last one in the list and passes its url through
		// APIAgent.getThumbnail. Without thumbnails, falls back to the original picture url, which
		// stays null when Original was never given one.
		List<Thumbnails> thumbnails = getOriginal_details().getThumbnails();
		String originalPicUrl = "";
		if(thumbnails != null && !thumbnails.isEmpty()){
			Thumbnails tm = thumbnails.get(thumbnails.size() - 1);
			originalPicUrl = APIAgent.getThumbnail(tm.getUrl());
		}else{
			originalPicUrl = getOriginal_details().getOriginal().getUrl();
		}
		return originalPicUrl;
	}

	
	/**
	 * Computes the url lazily on first read and keeps it. A value loaded from the database or set
	 * earlier, even an empty string, is never recomputed.
	 */
	public String getOriginal_pic_url() {
		if(original_pic_url == null){
			original_pic_url = getOriginalPicUrl();
		}
		return original_pic_url;
	}

	public void setOriginal_pic_url(String original_pic_url) {
		this.original_pic_url = original_pic_url;
	}

	public String getOriginal_column_id() {
		return original_column_id;
	}

	public void setOriginal_column_id(String original_column_id) {
		this.original_column_id = original_column_id;
	}

	public Column getColumn() {
		// Creates and keeps an empty Column on first read, so callers never receive null.
		if(column == null){
			column = new Column();
		}
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}
	
	
	public long getCollect_at() {
		return collect_at;
	}

	public void setCollect_at(long collect_at) {
		this.collect_at = collect_at;
	}

	//获取文章的title或摘要
	public String getTitleOrSummary(){
		// Falls back to summary when title is null or empty.
		return StringUtils.isEmpty(getTitle()) ? getSummary() : getTitle();
	}
	
	/**
	 * Plain holder for a column's id and name, kept as the article's column field.
	 */
	public static class Column implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String id;
		
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}
	
	/**
	 * Describes one picture with its thumbnails and original image. compareTo orders by
	 * created_at, oldest first, and throws NullPointerException if either created_at is null.
	 */
	public static class OriginalDetails extends BaseModel implements Serializable,Comparable<OriginalDetails> {

		private static final long serialVersionUID = 1L;
		
		private String id;
		private List<Thumbnails> thumbnails = new ArrayList<Thumbnails>();
		private Long created_at;
		private Original original = new Original();
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public List<Thumbnails> getThumbnails() {
			return thumbnails;
		}
		public void setThumbnails(List<Thumbnails> thumbnails) {
			this.thumbnails = thumbnails;
		}
		public Long getCreated_at() {
			return created_at;
		}
		public void setCreated_at(Long created_at) {
			this.created_at = created_at;
		}
		public Original getOriginal() {
			return original;
		}
		public void setOriginal(Original original) {
			this.original = original;
		}
		@Override
		public int compareTo(OriginalDetails another) {
			return this.getCreated_at().compareTo(another.getCreated_at());
		}

	}

	/**
	 * One scaled version of a picture. getOriginalPicUrl uses only the last entry of a details'
	 * thumbnail list.
	 */
	public static class Thumbnails implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String url;
		private long size;
		private int width;
		private int height;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public long getSize() {
			return size;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		@Override
		public String toString() {
			return "Thumbnails [url=" + url + ", size=" + size + ", width="
					+ width + ", height=" + height + "]";
		}
		
	}
	
	/**
	 * Full-size picture data. OriginalDetails starts with an empty instance, so getOriginal is
	 * non-null unless it is set to null later.
	 */
	public static class Original extends BaseModel implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String url;
		private int size;
		private int width;
		private int height;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		
		
	}

	@Override
	public List<News> parseJsonList(String json) {
		List<News> mediaTimeline = new ArrayList<News>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			String newsListStr = jsonObj.optString("news_list");
			mediaTimeline = parseJSONArray(newsListStr, getEntityClass());
			
		} catch (JSONException e) {
			ELog.e(e.getMessage());
		}
		return mediaTimeline;
	}
	

	//记录阅读新闻时所在的位置以便下次进入栏目时重新定位[保存]
	public static void setReadedNewsList(ReadedNews readedNews ){
		// Storage itself happens in Spkeys; this only forwards the entry.
		Spkeys.setReadedNewsList(readedNews);
	}
	
	//记录阅读新闻时所在的位置以便下次进入栏目时重新定位[获取]
	public static List<ReadedNews> getReadedNewsList(){
		return Spkeys.getReadedNewsList();
	}
	
	@Override
	public Class<News> getEntityClass() {
		return News.class;
	}
	
	/**
	 * 获取上次点击新闻位置
	 */
	public static int getLastReadedNewsPosition(){
		// Returns the position of the first saved entry whose originalColumnId equals the saved
		// columns' id. It returns 0 when no columns are saved or no entry matches.
		Columns columns = Columns.getSavedColumns();
		if(columns != null && !columns.isEmpty()){
			List<News.ReadedNews> readedNewsList = getReadedNewsList();
			for(ReadedNews readedNews : readedNewsList){
				if(columns.getId().equals(readedNews.getOriginalColumnId())){
					return readedNews.getPosition();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 跳转到NewsListActivity
	 * @param context
	 * @param newsList 新闻列表
	 * @param columns 当前栏目
	 */
	public static void goNewsListActivity(Context context , List<News> newsList, Columns columns ){
		// The list travels as a JSON string under NEWS_LIST, and the columns object goes as its
		// own extra. columns must be non-null because its name becomes the top bar title.
		Intent intent = new Intent(context, NewsListActivity.class);
		intent.putExtra("NEWS_LIST", JSONUtil.toJson(newsList));//新闻列表
		intent.putExtra("COLUMNS", columns);//新闻对应的栏目
		intent.putExtra("NEWS_TOP_BAR_TITLE", columns.getName());
		context.startActivity(intent);
	}
	
	/**
	 * Uses the same extra keys and format as goNewsListActivity, but opens the topic list screen.
	 */
	public static void goTopicNewsListActivity(Context context , List<News> newsList, Columns columns ){
		Intent intent = new Intent(context, TopicNewsListActivity.class);
		intent.putExtra("NEWS_LIST", JSONUtil.toJson(newsList));//新闻列表
		intent.putExtra("COLUMNS", columns);//新闻对应的栏目
		intent.putExtra("NEWS_TOP_BAR_TITLE", columns.getName());
		context.startActivity(intent);
	}

	public boolean isSubscibed() {
		// Subscription is looked up by column_id, not original_column_id.
		return Columns.isSubscibed(getColumn_id());
	}
	
	public boolean isCollectedNews(){
		// Collected items are marked by the MY_COLLECT value in original_column_id.
		return MY_COLLECT.equals(getOriginal_column_id());
	}
	
	public boolean isTopNews(){
		return HOT_TOPIC.equals(getOriginal_column_id());
	}
	

	
	public boolean isCollectedNewsOrTopNews(String columnsId){
		// Result depends only on original_column_id: true when it is MY_COLLECT or TOP_NEWS.
		return isCollectedNews() ||  isTopNews();
	}
	
	/**
	 * 将当前新闻的点赞状态同步到列表中相同id的新闻
	 * @param newsList
	 */
	public void updateLikedStatus(List<News> newsList) {
		// Matches by id alone, not equals, and copies this item's liked flag to every match; this
		// item's id must be non-null or equals throws NullPointerException.
		for(News n : newsList){
			if(getId().equals(n.getId())){
				n.setLiked(isLiked());
			}
		}
		
	}
	
	/**
	 * 获取新闻栏目
	 */
	public Columns getColumnsFromNews() {
		// The returned Columns carries only this item's column_id; every other field keeps its
		// default.
		Columns columns = new Columns();
		columns.setId(getColumn_id());
		return columns;
	}
	
	
	/**
	 * 获取新闻列表id，以逗号分隔
	 * @param newsList
	 */
	public static String getIds( List<News> newsList){
		// Example: ids a and b build "a,b," and the final trim gives "a,b". A null or empty list
		// returns an empty string, and a null id appears as the text null.
		String ids = "";
		if(newsList == null || newsList.isEmpty()){
			return ids;
		}
		for(News news : newsList){
			ids += news.getId() + ",";
		}
		if(StringUtils.isNotEmpty(ids)){
			ids =  ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * 添加大众印象表情（根据印象表情列表，取其中最大值，作为peopleFace）
	 * @param newsList 
	 */
	public static void addPeopleFace(List<News> newsList) {
		// Skips items with no feelings. For the rest, it sorts feelings in place, highest count
		// first, and takes index 0. Example: counts 3, 7, 1 give the face with 7.
		if(newsList ==null || newsList.isEmpty()){
			return ;
		}
		for(News news : newsList){
			List<Face> feelings = news.getFeelings();
			if(feelings == null || feelings.isEmpty()){
				continue;
			}
			Collections.sort(feelings);
			// getInstance gives a copy of the dictionary Face with the winning count.
			Face maxFeeling = Face.getInstance(feelings.get(0));
			// peopleFace is a new object built from the copy's fields; its resId array is the same
			// array the dictionary entry holds.
			Face peopleFace = new Face();
			peopleFace.setAction(maxFeeling.getAction());
			peopleFace.setCount(maxFeeling.getCount());
			peopleFace.setMeaning(maxFeeling.getMeaning());
			peopleFace.setLocalImageName(maxFeeling.getLocalImageName());
			peopleFace.setResId(maxFeeling.getResId());
			news.setPeopleFace(peopleFace);
		}
		
	}
	
	/**
	 * 添加大众印象表情（根据印象表情列表，取其中最大值，作为peopleFace）
	 * @param news
	 * @param faceList
	 */
	public static void addPeopleFace(News news , List<Face> faceList) {
		// Sorts the caller's list in place and keeps it as feelings, so the caller sees the new
		// order. peopleFace is the getInstance copy of the top face.
		if(faceList != null && !faceList.isEmpty()){
			news.setFeelings(faceList);
			Collections.sort(faceList);
			Face face = Face.getInstance(faceList.get(0));
			news.setPeopleFace(face);
		}
	}
	
	/*
	 * 解析热点新闻
	 */
	public static List<News> parseTopicNewsList(String json , String columnsId) {
		// Expects a result object holding an array under the column id. A missing result or array
		// returns the empty list, and malformed JSON is logged and also returns it.
		List<News> topicNewsList = new ArrayList<News>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			JSONObject jsonResult = jsonObj.optJSONObject("result");
			if(jsonResult != null){
				JSONArray jsonAry = jsonResult.optJSONArray(columnsId);
				if(jsonAry != null){
					topicNewsList= JSONUtil.parseJSONArray(jsonAry, News.class);
				}
			}
		} catch (JSONException e) {
			ELog.e(e.getMessage());
		}
		return topicNewsList;
	}
	
	
	
	/*
	 * 阅读后保存到sharedpreferences中的新闻列表
	 */
	public static class ReadedNews {
		
		/**
		 * 在新闻列表里的所处位置
		 */
		private int position;
		/**
		 * 该新闻所属的栏目id
		 */
		private String originalColumnId;
		
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public String getOriginalColumnId() {
			return originalColumnId;
		}
		public void setOriginalColumnId(String originalColumnId) {
			this.originalColumnId = originalColumnId;
		}
		@Override
		public String toString() {
			return "ReadedNews [position=" + position + ", originalColumnId="
					+ originalColumnId + "]";
		}
		 
		
	}

	//获取刷新列表的msg
	@SuppressWarnings("unchecked")
	public static String getRefreshListViewMsg(List<News> oldNewsList , List<News> parseList) {
		// Counts new items that are absent from the whole old list under News.equals. A new page
		// of 20 that holds 15 of the old items gives "5条更新".
		Collection<News> differentNewsList = (Collection<News>) CollectionUtils.subtract(parseList, oldNewsList);
		int refreshCounts = differentNewsList.size();
		String refreshListViewMsg = "";
		if (refreshCounts > 0) {
			 refreshListViewMsg = refreshCounts + "条更新";
		} else {
			// With no new items the text comes from app resources, which needs
			// ReaderApplication.mApp to be set.
			refreshListViewMsg = ReaderApplication.mApp.getResources().getString(R.string.no_new_news);
		}
		return refreshListViewMsg;
	}

	//判断新闻是否不为空
	public boolean isNotEmpty() {
		// An item counts as non-empty as soon as it has an id, whatever its other fields hold.
		return StringUtils.isNotEmpty(getId()) ;
	}
	

}
