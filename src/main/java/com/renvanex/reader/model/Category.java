/*
 * Describes a news category and keeps the category list in two layers: a static in-memory list,
 * and a cache file under the key CATEGORY_LIST written through CacheUtils. setCategoryListCache
 * writes both layers. getCategoryListCache serves the memory copy and falls back to the file when
 * memory is null or empty. A fixed guide list supplies categories for the user guide.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.utils.CacheUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 分类栏目
 * 
 */
public class Category extends AbstractModel<Category> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String CATEGORY_LIST = "CATEGORY_LIST";
	/**
	 * Value of status that marks a category as newest; checked by isNew.
	 */
	public static final int NEW_STATUS = 1;  // 情况:最新栏目
	public static final String CHOICENESS_CATEGORY_ID = "4f59b40b4d405ae7fa7444af";//精选的ID
	private String id;//分类ID
	private String name; // 分类名称
	private String order;
	private Long last_updated;
	private int column_num;//总共栏目数
	private int status; // 最新栏目状态标识 1：最新
	/**
	 * Starts false and is not part of equals or hashCode, so subscribing does not change a
	 * category's identity.
	 */
	private boolean subscibed = false;//未订阅
	/**
	 * Shared by every caller; it starts empty, so the first read goes to the file cache.
	 */
	private static List<Category> categoryListCache = new ArrayList<Category>();
	
	public static List<Category> getCategoryListCache() {
        // The file result is not stored back in memory, so each call rereads the file until
        // setCategoryListCache is called. Passing null there also sends later reads to the file.
        return categoryListCache == null || categoryListCache.isEmpty() ? getCategoryList() : categoryListCache;
    }

    public static void setCategoryListCache(List<Category> categoryList) {
        categoryListCache = categoryList;
        // The file copy survives when the static list is reset, such as in a new process.
        setCategoryList(categoryList);
    }

    public Category() {
		super();
	}

	/**
	 * 做为用户引导类别时的类别对象的构造函数
	 * @param id
	 * @param name
	 */
	public Category(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public static List<Category> getUserGuideCategoryList(){
		// Builds a fresh list of 13 fixed id/name pairs on each call, so callers may change it
		// freely; only id and name are set.
		List<Category> categoryList = new ArrayList<Category>();
		categoryList.add(new Category("4f976158b2a25ae7f12eb793", "新闻"));
		categoryList.add(new Category("4f976262b2a25ae7f62eb793", "图片"));
		categoryList.add(new Category("4f975a6fb2a25ae7ea2eb793", "科技"));
		categoryList.add(new Category("4fbf692e9105b0e4a5409461", "生活"));
		categoryList.add(new Category("4f97619cb2a25ae7f42eb793", "美食"));
		categoryList.add(new Category("4f9e5418e5d65ae7761f56a3", "文化"));
		categoryList.add(new Category("4fbf694f9105b0e4a7409461", "趣味"));
		categoryList.add(new Category("4f97808bb2a25ae7082fb793", "旅行"));
		categoryList.add(new Category("4fb2497ae566b0e43bada0d6", "时尚"));
		categoryList.add(new Category("4f975fe2b2a25ae7ef2eb793", "设计"));
		categoryList.add(new Category("4fbf69969105b0e4a9409461", "格言"));
		categoryList.add(new Category("5020fc06a6eeb0e49f038cd7", "娱乐"));
		categoryList.add(new Category("4fa54418b1315ae70afdbace", "财经"));
		return categoryList;
	}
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

	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public Long getLast_updated() {
		return last_updated;
	}
	public void setLast_updated(Long last_updated) {
		this.last_updated = last_updated;
	}
	public int getColumn_num() {
		return column_num;
	}
	public void setColumn_num(int column_num) {
		this.column_num = column_num;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isNew() {
		// Only status 1 counts as new; any other value, including the default 0, does not.
		return status == NEW_STATUS;
	}

    public boolean isChoiceness() {
        return CHOICENESS_CATEGORY_ID.equals(id);
    }
    
	public boolean isSubscibed() {
		return subscibed;
	}

	public void setSubscibed(boolean subscibed) {
		this.subscibed = subscibed;
	}

	@Override
	public Class<Category> getEntityClass() {
		return Category.class;
	}

	public static void setCategoryList(List<Category> categoryList) {
	    CacheUtils.save2CacheFile(CATEGORY_LIST, categoryList);
    }
	public static List<Category> getCategoryList() {
	    return CacheUtils.getCachedList(CATEGORY_LIST, Category.class);
	}

	/**
	 * Combines the same six fields that equals compares, so equal categories share a hash;
	 * subscibed is left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + column_num;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((last_updated == null) ? 0 : last_updated.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((order == null) ? 0 : order.hashCode());
		result = prime * result + status;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a Category.
		if (getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		if (column_num != other.column_num)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (last_updated == null) {
			if (other.last_updated != null)
				return false;
		} else if (!last_updated.equals(other.last_updated))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (order == null) {
			if (other.order != null)
				return false;
		} else if (!order.equals(other.order))
			return false;
		if (status != other.status)
			return false;
		return true;
	}
}
