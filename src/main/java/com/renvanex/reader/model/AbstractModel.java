/*
 * Gives models JSON parsing and string persistence, both driven by one abstract hook,
 * getEntityClass. Parsing hands that class to JSONUtil. save and get store and reload the raw JSON
 * string under the class's simple name, so About persists under the key "About". A subclass only
 * has to implement getEntityClass.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.ResourceWrite;

import java.util.List;

/**
 * @Description: 抽象模型类
 * 
 */
public abstract class  AbstractModel<T> extends BaseModel implements Parser<T>,Persist<T>{
	@Override
	public T parseJsonStr(String jsonStr) {
		return parseJSONObject(jsonStr,getEntityClass());
	}
	@Override
	public List<T> parseJsonList(String jsonStr) {
		return parseJSONArray(jsonStr,getEntityClass());
	}
	@Override
	public void save(String jsonStr) {
		save2SP(getEntityClass().getSimpleName(),jsonStr);
	}
	@Override
	public T get() {
		return getFromSP(getEntityClass().getSimpleName(),getEntityClass());
	}
	
	protected void save2SP(String spKey,String jsonStr){
		ResourceWrite.write2sp(spKey, jsonStr);
	}
	
	protected T getFromSP(String spKey,Class<T> cls){
		String jsonStr=ResourceReader.readString(spKey);
		return JSONUtil.parseJSONObject(jsonStr, cls);
	}
	
	protected List<T> parseJSONArray(String jsonStr,Class<T> cls){
		return JSONUtil.parseJSONArray(jsonStr, getEntityClass());
	}
	
	protected T parseJSONObject(String jsonStr,Class<T> cls){
		return JSONUtil.parseJSONObject(jsonStr, cls);
	}
	/**
	 * Must return the concrete model class, because it selects both the JSON target type and the
	 * storage key.
	 */
	public abstract Class<T> getEntityClass();
}
