/*
 * Models a subscribable column and keeps the user's subscribed list. That list is stored as JSON
 * under the SUBSCIBE_LIST key; each read parses it again and sorts it by order, and changes only
 * last once saveSubscibeList writes them back. Other statics keep the last chosen column under
 * COLUMNS, cache column lists in memory and in a file by key, and track unread counts through the
 * ALL_READED, NEVER_READ and TO_MANY_UNREAD markers. equals and hashCode compare only the
 * displayed fields, so columnsUpdated notices changes in covers, titles or unread counts.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.CacheUtils;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.ResourceWrite;
import com.renvanex.reader.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道
 *
 */
public class Columns extends AbstractModel<Columns> implements Serializable ,Comparable<Columns>{

	private static final long serialVersionUID = 1L;

	private String id;

    private String type;

    private String name;

    private String cover_image_url;

    private String description;

	private String media_type;

	private Long order;

	private String tags;

	private Long published_at;

	private Long unread;

	private String image_url;
	
	private String firstNewsTitle;
	
	//0未更新过
	//1更新过
	private int status;
	//一周内更新
	private int week_inc;

	/**
	 * 用于列表比较
	 * @see org.apache.commons.collections.CollectionUtils#isEqualCollection(java.util.Collection, java.util.Collection)
	 */
	@Override
	public boolean equals(Object obj){
		// id, type, status, media_type, tags, published_at and image_url are not compared. Two
		// columns with different ids but the same displayed fields are therefore equal, which is
		// why subscription checks match on id instead.
		if (this == obj) {
			return true;
		}
		if (obj == null ) {
			return false;				
		}
		if (getClass() != obj.getClass()) {
			return false;		
		}
		Columns other = (Columns)obj;
		if (cover_image_url == null) {
			if (other.cover_image_url != null) {
				return false;			
			}			
		} else if (!cover_image_url.equals(other.cover_image_url)) {
			return false;		
		}		
		if (description == null) {
			if (other.description != null) {
				return false;			
			}			
		} else if (!description.equals(other.description)) {
			return false;		    
		}		
		if (firstNewsTitle == null) {
			if (other.firstNewsTitle != null) {
				return false;			
			}			
		} else if (!firstNewsTitle.equals(other.firstNewsTitle)) {
			return false;		
		}
		if (name == null) {
			if (other.name != null) {
				return false;			
			}			
		} else if (!name.equals(other.name)) {
			return false;		    
		}		    
		if (order == null) {
			if (other.order != null) {
				return false;			
			}			
		} else if (!order.equals(other.order)) {
			return false;		
		}
		if (unread == null) {
			if (other.unread != null) {
				return false;			
			}			
		} else if (!unread.equals(other.unread)) {
			return false;		
		}
		if (week_inc != other.week_inc) {
			return false;				
		}		
		return true;
	}
	@Override	
	public int hashCode() {
		// Hashes the same seven fields that equals compares, so equal columns get equal hashes;
		// isEqualCollection counts elements in hash maps and depends on this.
		final int prime = 31;		
		int result = 1;	
		result = prime * result + ((cover_image_url == null) ? 0 : cover_image_url.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((firstNewsTitle == null) ? 0 : firstNewsTitle.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());			
		result = prime * result + ((order == null) ? 0 : order.hashCode());		
		result = prime * result + ((unread == null) ? 0 : unread.hashCode());		
		result = prime * result + week_inc;		
		return result;	
	}

	/**
	 * In-memory layer over the file cache, shared by all callers and synchronized for access from
	 * several threads.
	 */
	private static Map<String,List<Columns>> columnsListCache = Collections.synchronizedMap(new HashMap<String,List<Columns>>());
	
	/**
	 * Reads the file cache when the memory entry is missing or empty. The file result is not put
	 * back into the map, so later calls read the file again until setColumnsListCache is called.
	 */
	public static List<Columns> getColumnsListCache(String key) {
		if(columnsListCache.get(key) ==null || columnsListCache.get(key).isEmpty()){
			return getColumnsList(key);
		}
		return columnsListCache.get(key);
	}
	
	/**
	 * Writes the list to both the memory map and the cache file under the same key.
	 */
	public static void setColumnsListCache(String key,List<Columns> columnsList) {
		columnsListCache.put(key, columnsList);
		setColumnsList(key, columnsList);
	}
	
	private static void setColumnsList(String key, List<Columns> columnsList) {
		CacheUtils.save2CacheFile(key, columnsList);
	}
	
	private static List<Columns> getColumnsList(String key) {
		return CacheUtils.getCachedList(key,Columns.class);
	}

	public static final String EXTRACT_TYPE ="extract";

	/**
	 * isNew compares status against this value.
	 */
	public static final int NEW_STATUS = 1;

	// 首页栏目列表末尾的“+”，id和name都为空
	public static final Columns EMPTY_COLUMNS = new Columns();
	
	public Columns() {
	}


	public Columns(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public Long getOrder() {
		return order;
	}

	public void setOrder(Long order) {
		this.order = order;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Long getPublished_at() {
		return published_at;
	}

	public void setPublished_at(Long published_at) {
		this.published_at = published_at;
	}

	public Long getUnread() {
		return unread;
	}

	public void setUnread(Long unread) {
		this.unread = unread;
	}

	public String getCover_image_url() {
		return cover_image_url;
	}

	public void setCover_image_url(String cover_image_url) {
		this.cover_image_url = cover_image_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getWeek_inc() {
		return week_inc;
	}

	public void setWeek_inc(int week_inc) {
		this.week_inc = week_inc;
	}

    public boolean isNew() {
        return  status == NEW_STATUS;
    }

	/**
	 * True only when both id and name are null, as in the EMPTY_COLUMNS placeholder built by the
	 * no-argument constructor.
	 */
	public boolean isEmpty() {
		return getId()==null && getName()==null;
	}
	
	/**
	 * Builds a new instance each time, with only the id set; isTopNews recognises it by that id.
	 */
	public static Columns getTopNews(){
		return new Columns("TOP_NEWS");
	}


	/**
	 * 扩展属性，非原有
	 * @return
	 */
	public String getFirstNewsTitle() {
		return firstNewsTitle;
	}


	public void setFirstNewsTitle(String firstNewsTitle) {
		this.firstNewsTitle = firstNewsTitle;
	}
	/**
	 * Adds the TOP_NEWS id in front of the subscribed ids: subscribed ids a and b give
	 * "TOP_NEWS,a,b", and no subscriptions give just "TOP_NEWS".
	 */
	public static String getSavedColoumnsIds() {
		List<Columns> columnsList = getSubscibeList(); 
		String ids = getIds(columnsList);
	 	return StringUtils.isNotEmpty(ids)?"TOP_NEWS,"+ids:"TOP_NEWS";
	}
	/**
	 * Adds each id followed by a comma, then cuts off the last comma. For ids a and b, "a,b,"
	 * becomes "a,b"; an empty list gives "".
	 */
	public static String getIds(List<Columns> columnsList) {
		String ids ="";
		if(!columnsList.isEmpty()){
			for (Columns columns: columnsList) {
				ids +=columns.getId()+",";
			}
			if(StringUtils.isNotEmpty(ids)){
				ELog.d(ids);
				ids=ids.substring(0, ids.length()-1);
				ELog.d(ids);
			}
			return ids;			
		}else{
			return ids;			
		}
	}
	
	/**
	 * Stores the column as JSON under COLUMNS, and getSavedColumns parses it back.
	 */
	public static void saveColumns(Columns columns){
		ResourceWrite.write2sp("COLUMNS", null);
		ResourceWrite.write2sp("COLUMNS", JSONUtil.toJson(columns));
	}

	public static Columns getSavedColumns() {
		String jsonStr = ResourceReader.readString("COLUMNS");
		return JSONUtil.parseJSONObject(jsonStr, Columns.class);
	}
	
	/*******************************************************************************
	 * 订阅部分<br/>
	 * 
	 *//********************************************************************************/
	public static boolean isSubscibed(Columns cl){
		// Matches on id and stops at the first hit; an entry with a null id never matches.
		boolean isSubscibed =false;
		List<Columns> columnsList = getSubscibeList();
		if(!columnsList.isEmpty()){
			for (Columns c : columnsList) {
				if(c.getId()!=null && c.getId().equals(cl.getId())){
					isSubscibed = true;
					break;
				}
			}
		}
		return isSubscibed;
	}
	public static boolean isSubscibed(String columnsId){
		boolean isSubscibed =false;
		List<Columns> columnsList = getSubscibeList();
		if(!columnsList.isEmpty()){
			for (Columns c : columnsList) {
				if(c.getId()!=null && c.getId().equals(columnsId)){
					isSubscibed = true;
					break;
				}
			}
		}
		return isSubscibed;
	}

	public static List<Columns> getSubscibeList(){
		// Without any stored JSON, the result is this empty list.
		List<Columns> subscibeList = Collections.synchronizedList(new ArrayList<Columns>());
		String jsonStr = ResourceReader.readString("SUBSCIBE_LIST");
		if(StringUtils.isNotEmpty(jsonStr)){
			subscibeList = JSONUtil.parseJSONArray(jsonStr, Columns.class);
		}
		// Sorting uses compareTo, so every stored entry needs a non-null order or the sort throws.
		// The list is sorted ascending by order, and getMaxOrder depends on that.
		Collections.sort(subscibeList);
		return subscibeList;
	}
	
	/**
	 * The old value is removed only when a stored list exists, and a new one is written only when
	 * the given list is not empty. Saving an empty list therefore clears the stored list, and
	 * later reads return an empty list.
	 */
	public static void saveSubscibeList(List<Columns> subscibeList){
		List<Columns> saveColumnsList = getSubscibeList();
		if(!saveColumnsList.isEmpty() ){
			ResourceWrite.remove("SUBSCIBE_LIST"); 
		}
		if(!subscibeList.isEmpty()){
			ResourceWrite.write2sp("SUBSCIBE_LIST", JSONUtil.toJson(subscibeList));
		}
	}
	
	public static void clearSubscibeList(){
		ResourceWrite.remove("SUBSCIBE_LIST"); 
	}

	/**
	 * 获取最大的序列号
	 * @return
	 */
	public static synchronized Long getMaxOrder(){
		List<Columns> columnsList = getSubscibeList();
		Long maxOrder;
		if (!columnsList.isEmpty()) {
			// The sorted list ends with the highest order, so the result is one more than that:
			// orders 0, 3 and 5 give 6. With no subscriptions the result is 0.
			maxOrder = columnsList.get(columnsList.size() - 1).getOrder()+1L;
			ELog.d("最大订阅数字:"+maxOrder);
		} else {
			maxOrder =0L;
		}
		return maxOrder;
	}

	/**
	 * Adds the column at the end without setting its order. It needs a non-null order, for example
	 * from getMaxOrder, because the next getSubscibeList sorts by it.
	 */
	public static void add(Columns columns) {
		List<Columns> columnsList = getSubscibeList();
		// Matched by id, as equals ignores it and compares the display fields.
		if(!isSubscibed(columns)){
			columnsList.add(columns);
			saveSubscibeList(columnsList);			
		}
	}
	public static List<Columns> remove(Columns columns){
		List<Columns> columnsList = getSubscibeList();
		// Walks from the end so that removing an index does not shift elements not yet checked.
		// Every entry with the same id is removed, and the saved list is returned.
		for(int i=columnsList.size()-1;i>=0;i--){
			Columns c = columnsList.get(i);
			if(c.getId().equals(columns.getId())){
				columnsList.remove(i);
			}
		}
		saveSubscibeList(columnsList);
		return columnsList;
	}



	/**
	 * 频道是否更新<br>
	 * @param columnsList
	 * @return
	 */
	public static boolean columnsUpdated(List<Columns> columnsList) {
		// Leaves out entries missing an id or a name, such as the trailing "+" placeholder. It
		// then compares the rest with the saved list as multisets using equals, ignoring order in
		// the list. It returns true when the two differ, including when only an unread count or
		// cover has changed.
		List<Columns> removeEmptyColumnsList = new ArrayList<Columns>();
		for (Columns columns : columnsList) {
			if(columns.getId()!=null && columns.getName()!=null){
				removeEmptyColumnsList.add(columns);
			}
		}
		List<Columns> savedColumnsList = getSubscibeList();
		boolean needUpdate =true;
		if(CollectionUtils.isEqualCollection(removeEmptyColumnsList, savedColumnsList)){
			needUpdate=false;
		}
		ELog.d("需要更新频道吗?"+needUpdate);
		return needUpdate;
		
	}

	/**
	 * 获取头条频道
	 * @param columnsList
	 * @return
	 */
	public static Columns getTopNews(List<Columns> columnsList) {
		// Returns the first column with the TOP_NEWS id, or null when there is none.
		for (Columns columns : columnsList) {
			if(columns.isTopNews()){
				return columns;
			}
		}
		return null;
	}

	public static Columns getColumnsById(String columnsId,List<Columns> columnsList) {
		for (Columns columns : columnsList) {
			// Returns the first column whose id equals columnsId, or null when there is none.
			if(columns.getId().equals(columnsId)){
				return columns;
			}
		}
		return null;
	}

	public boolean isTopNews() {
		return this.getId().equals("TOP_NEWS");
	}

	public static final String TOPIC_ID ="TOPIC_ID";

	/**
	 * Removes the subscribed list, the saved column and the READED_NEWS_LIST entry from storage.
	 */
	public static void clear() {
		ResourceWrite.remove("SUBSCIBE_LIST"); 
		ResourceWrite.remove("COLUMNS"); 
		ResourceWrite.remove("READED_NEWS_LIST"); 
	}

	/**
	 * Subscribed columns have their unread count reset in the stored list, and the list is saved.
	 * The top news column is kept separately through Spkeys, so it is read, reset and written back
	 * there.
	 */
	public static void removeUnread(Columns columns) {
		if(!columns.isTopNews()){
			List<Columns> savedColumnsList = getSubscibeList();
			for (Columns c : savedColumnsList) {
				if(c.getId().equals(columns.getId())){
					c.setUnread(ALL_READED);
				}
			}
			saveSubscibeList(savedColumnsList);			
		}else{
			Columns topNews = Spkeys.getTopNews();
			topNews.setUnread(ALL_READED);
			Spkeys.setTopNews(topNews);
		}
	}

	/**
	 *表示所有的消息都已经读过
	 */
	public static Long ALL_READED = 0L;
	
	public static Long NEVER_READ = -1L;
	
	/**
	 * hasToManyUnRead is true only above this value, that is from 1000 unread upward;
	 * NEVER_READ_TEXT is the matching "999+" label.
	 */
	public static Long TO_MANY_UNREAD = 999L;
	
	public static String NEVER_READ_TEXT = "999+";
	
	public static boolean hasEmpty(List<Columns> columns) {
		boolean hasEmpty=false;
		for (Columns c : columns) {
			if(c.isEmpty()){
				hasEmpty=true;
				break;
			}
		}
		return hasEmpty;
	}

	public boolean neverRead() {
		return getUnread()!=null && getUnread()==NEVER_READ;
	}

	public boolean allReaded() {
		return getUnread()!=null && getUnread()==ALL_READED;
	}

	public boolean hasUnRead() {
		// Unboxes and checks for more than zero, so both NEVER_READ (-1) and ALL_READED (0) count
		// as nothing unread.
		return getUnread()!=null && getUnread()> ALL_READED;
	}

	public boolean hasToManyUnRead() {
		return getUnread()!=null && getUnread()>TO_MANY_UNREAD;
	}
	
	/**
	 * 解析 result 数组中的频道
	 * @param jsonStr
	 * @return
	 */
	public static List<Columns> parseTopicList(String jsonStr) {
		// Parses the "result" array. If the text is not valid JSON, it logs the error and returns
		// an empty list.
		JSONObject jsonObject;
		List<Columns> columnsList = new ArrayList<Columns>();
		try {
			jsonObject = new JSONObject(jsonStr);
			columnsList = JSONUtil.parseJSONArray(jsonObject.optJSONArray("result"),Columns.class);
		} catch (JSONException e) {
			ELog.e(e.getMessage());
		}
		return columnsList;
	}
	
	@Override
	public int compareTo(Columns another) {
		// Ascending by order; a null order on either side throws a NullPointerException.
		return this.getOrder().compareTo(another.getOrder());
	}

	@Override
	public Class<Columns> getEntityClass() {
		return Columns.class;
	}
	
}
